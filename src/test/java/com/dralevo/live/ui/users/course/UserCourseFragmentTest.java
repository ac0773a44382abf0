/*
 * Checks that a course the student has joined shows up under "my courses" on the student home
 * screen, running against the test servers. A lecturer account creates a course through the raw
 * HTTP API, and a student logs in through the login screen and joins that course with a PUT. The
 * course fragment is then attached to a bare host activity. `call` sends JSON with an optional
 * token and unwraps `res_data`. `shows` and `listsMyCourse` walk the view tree recursively, and
 * the latter scrolls each list to its end so the joined course's row gets laid out before it is
 * searched.
 */
package com.dralevo.live.ui.users.course;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;
import com.google.gson.JsonObject;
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

@RunWith(RobolectricTestRunner.class)
public class UserCourseFragmentTest {

    @After
    public void tearDown() {
        // The test sets this property to choose the account the login screen signs in as, so
        // clearing it stops it leaking into later tests in the same JVM.
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Every request carries a JSON body, whatever the method, and the URL is the test server's
     * base URL plus the path.
     */
    private static JsonObject call(String method, String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(Servers.api.baseUrl() + path)
                .method(method, RequestBody.create(MediaType.parse("application/json"), json));
        // The login call passes a null token, so the header is added only once a token exists.
        if (token != null) {
            request.header("access_token", token);
        }
        // Try-with-resources closes the response after its body is read, and only the `res_data`
        // object is handed back.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("res_data");
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // `isShown` also needs every ancestor to be visible, and `contentEquals` compares
            // against any CharSequence, including styled text.
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        // The instanceof check in the loop condition makes leaf views that are not TextViews run
        // zero passes and fall through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls the lists to their ends and looks for the course in the row under the "my courses"
     * heading, as the recommendations above may list it too.
     */
    private static boolean listsMyCourse(View view, String title) {
        if (view instanceof RecyclerView) {
            // An empty adapter gives -1 here, and the last visible position is then also below
            // zero or equal, so no scroll happens.
            int last = ((RecyclerView) view).getAdapter().getItemCount() - 1;
            // Every RecyclerView in the tree is assumed to use a LinearLayoutManager, and the
            // scroll runs only while the last item is off screen.
            if (((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).findLastVisibleItemPosition() < last) {
                ((RecyclerView) view).scrollToPosition(last);
            }
        }
        // The search returns as soon as the visible heading is found and looks only inside the
        // heading's parent, so a match in the recommendations elsewhere does not count.
        if (view.getId() == R.id.ll_course_title && view.isShown()) {
            return shows((View) view.getParent(), title);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (listsMyCourse(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStudentHomeListsAJoinedCourse() throws Exception {
        // The lecturer's shop must exist before its account can log in and create a course.
        Servers.api.openShop("wx-home-lecturer", "13800000019");
        String lecturer = call("POST", "qingning-common-server/common/login", null, "{\"login_id\":\"wx-home-lecturer\"}")
                .get("access_token").getAsString();
        // The start time is 86400000 ms, one day, after now, so the course is still upcoming.
        String courseId = call("POST", "qingning-shop-server/shop/courses", lecturer, "{\"course_title\":\"Joined pottery\","
                + "\"live_start_time\":\"" + (System.currentTimeMillis() + 86400000L) + "\"}").get("course_id").getAsString();
        Servers.api.openShop("wx-home-student", "13800000019");
        System.setProperty("sharesdk.wechat.account", "wx-home-student");
        // Clicking login signs in as the account named by the property, and the login finishes
        // asynchronously, hence the wait.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> CommonDataManager.getInstance().isLoggedIn());
        // The student joins using the token the login left in the shared data cache.
        call("PUT", "qingning-user-server/user/study/courses/" + courseId,
                CommonDataManager.getInstance().getUserInfoCache().getAccessToken(), "{\"query_type\":\"0\"}");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` attaches the fragment synchronously, so its views exist before the search
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCourseFragment()).commitNow();
        // The lists load asynchronously, so the search is repeated, and each pass may scroll
        // further down.
        Servers.waitFor(() -> listsMyCourse(host.getWindow().getDecorView(), "Joined pottery"));
    }
}
