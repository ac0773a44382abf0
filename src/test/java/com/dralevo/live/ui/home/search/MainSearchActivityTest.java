/*
 * Robolectric tests of the search screen, run against the server behind Servers.api. One test
 * creates a lecturer's course through raw HTTP calls, logs a second account in through the login
 * screen, searches for a word of the title and waits for that title to appear in the results. The
 * other expects a blank query to be refused with a toast. The helpers keep no state between calls;
 * only the account property set for the login is cleared after each test.
 */
package com.dralevo.live.ui.home.search;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {

    @After
    public void tearDown() {
        // Clearing the account after every test keeps one test's login from carrying into the
        // next.
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Answers only the res_data object, turned back into JSON text, so callers parse it again; a
     * reply without a res_data object makes this throw instead of returning.
     */
    private static String post(String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(Servers.api.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("access_token", token);
        }
        // try-with-resources closes the response even when reading or parsing the body fails.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("res_data").toString();
        }
    }

    /**
     * A lecturer's course, made through the API, with the title given.
     */
    private static void lecturerCourse(String lecturer, String title) throws Exception {
        // The lecturer gets a shop first; the course is then posted under the token their own
        // login returns.
        Servers.api.openShop(lecturer, "13800000019");
        String token = new JsonParser().parse(post("qingning-common-server/common/login", null, "{\"login_id\":\"" + lecturer + "\"}"))
                .getAsJsonObject().get("access_token").getAsString();
        // live_start_time goes as millisecond text one day (86400000 ms) after now, so the course
        // has not started yet when it is searched.
        post("qingning-shop-server/shop/courses", token, "{\"course_title\":\"" + title + "\",\"live_start_time\":\""
                + (System.currentTimeMillis() + 86400000L) + "\"}");
    }

    private static MainSearchActivity search(String text) {
        // setup() runs the activity through create, start and resume, so the input view exists
        // before text goes in.
        MainSearchActivity activity = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.et_send);
        input.setText(text);
        // The search runs from the keyboard's search action on the input, the way a user would
        // submit it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    /**
     * Walks the tree depth-first and is true only when some TextView is shown on screen with
     * exactly the given text; a view that is neither a TextView nor a ViewGroup counts as false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCourseMadeEarlierIsFound() throws Exception {
        lecturerCourse("wx-search-lecturer", "Findable watercolour");
        Servers.api.openShop("wx-search-user", "13800000019");
        System.setProperty("sharesdk.wechat.account", "wx-search-user");
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login).performClick();
        // The search screen is built only once the login has left a session behind.
        Servers.waitFor(() -> CommonDataManager.getInstance().isLoggedIn());

        View results = search("watercolour").findViewById(R.id.recycler_view);
        // Results arrive asynchronously, so the check is polled until the title shows instead of
        // being asserted once.
        Servers.waitFor(() -> shows(results, "Findable watercolour"));
    }

    @Test
    public void anEmptySearchIsRefusedWithAToast() throws Exception {
        // Three spaces, not an empty string: whitespace-only input must be refused as empty too.
        MainSearchActivity activity = search("   ");
        Servers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.input_empty_forbid), ShadowToast.getTextOfLatestToast());
    }
}
