/*
 * Tests the share sheet of a course's detail screen. Copying the link puts the course page's
 * address on the clipboard, shows a toast and closes the sheet. The invitation button opens the
 * invitation card with the course's share info. openCourse logs in as a shop owner through the
 * login screen, then creates the course directly over HTTP with that session's access token. Only
 * after that does it open the detail screen for the new id. share waits for the share label and
 * then for a showing popup before returning it, so each tap acts on a sheet that is really open.
 */
package com.dralevo.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.ui.course_detail.CourseDetailActivity;
import com.dralevo.live.ui.invitation_card.InvitationCardActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @After
    public void tearDown() {
        // Cleared so that later tests do not log in as this account.
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Logs in as a shop owner, makes a course with that title and opens its detail screen.
     */
    private CourseDetailActivity openCourse(String account, String title) throws Exception {
        Servers.api.openShop(account, "13800000018");
        System.setProperty("sharesdk.wechat.account", account);
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login).performClick();
        // The logged-in state is enough here, because every test starts with the app's singletons
        // cleared and so not logged in.
        Servers.waitFor(() -> CommonDataManager.getInstance().isLoggedIn());
        // The start time is now plus 86400000 ms, which is 24 hours, written as epoch milliseconds
        // in a JSON string. The title is pasted into the JSON as it is, so it must contain no
        // quote or backslash.
        String courseId = post("qingning-shop-server/shop/courses", "{\"course_title\":\"" + title + "\",\"live_start_time\":\""
                + (System.currentTimeMillis() + 86400000L) + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("course_status", "1");
        return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
    }

    /**
     * Posts the JSON to the API path with the current session's access token and returns
     * res_data.course_id from the reply. A reply without that member makes the parse throw.
     */
    private static String post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(Servers.api.baseUrl() + path)
                .header("access_token", CommonDataManager.getInstance().getUserInfoCache().getAccessToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // Try-with-resources closes the response and releases its connection even when parsing
        // fails.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("res_data")
                    .get("course_id").getAsString();
        }
    }

    /**
     * Taps share on the detail screen and answers the share sheet once it shows.
     */
    private PopupWindow share(CourseDetailActivity activity) throws Exception {
        TextView share = (TextView) activity.findViewById(R.id.tv_course_detail_3);
        // Waits until the label reads the share string before tapping it; contentEquals compares
        // the label's CharSequence as it is.
        Servers.waitFor(() -> activity.getString(R.string.share).contentEquals(share.getText()));
        share.performClick();
        // isShowing is needed as well as non-null: on the second share the latest popup is the
        // sheet already dismissed by the copy, until the new one opens.
        Servers.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theCourseLinkIsCopiedAndTheCardOpens() throws Exception {
        CourseDetailActivity activity = openCourse("wx-share-owner", "Share me");
        PopupWindow sheet = share(activity);
        sheet.getContentView().findViewById(R.id.civ_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getText().toString();
        // Only the link's ending is checked, so the base address does not matter; the link itself
        // is the failure message.
        assertTrue(link, link.endsWith("pages/course.html?course_id=" + activity.getIntent().getStringExtra("course_id")));
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        // Copying the link also closes the sheet.
        assertFalse(sheet.isShowing());

        // A second tap on share is needed, because the copy closed the first sheet.
        share(activity).getContentView().findViewById(R.id.civ_invitation).performClick();
        // Read right after the click with no wait, because the card's start happens during that
        // click.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvitationCardActivity.class.getName(), card.getComponent().getClassName());
        // The card receives the course's share info as a Serializable extra, holding the course's
        // title and the card type.
        ShareInfoEntity info = (ShareInfoEntity) card.getSerializableExtra("shareinfo");
        assertEquals("Share me", info.title);
        assertEquals("type_course_card", info.intentType);
    }
}
