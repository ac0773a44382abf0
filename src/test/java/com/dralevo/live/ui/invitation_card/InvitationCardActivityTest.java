/*
 * Robolectric tests of the invitation card screen. Each test sets up an account on the server with
 * a shop, an uploaded avatar and a course, using direct HTTP calls, then logs that account in
 * through the login screen so the app holds a session. One test opens a course card, waits for its
 * QR code bitmap, checks the course title and owner name shown, saves the card and expects a
 * non-empty file plus a media-scanner broadcast for it. The other opens a series card twice in a
 * row and expects a card image both times.
 */
package com.dralevo.live.ui.invitation_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationCardActivityTest {
    /**
     * A single tiny PNG, used as every account's avatar.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @After
    public void tearDown() {
        // Keeps the login account from leaking into the next test.
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Sends any HTTP method; a GET passes a null body. Answers res_data when the reply has it and
     * otherwise the whole reply, so callers can read fields from either.
     */
    private static JsonObject call(String method, String path, String token, RequestBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(Servers.api.baseUrl() + path).method(method, body);
        if (token != null) {
            request.header("access_token", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            return answer.has("res_data") ? answer.getAsJsonObject("res_data") : answer;
        }
    }

    private static RequestBody json(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    /**
     * A shop owner with an uploaded avatar logs in to the app; answers the id of a course they made.
     */
    private String logInWithCourse(String account, String title) throws Exception {
        // Opening a shop first makes the account a shop owner before it logs in.
        Servers.api.openShop(account, "13800000018");
        String token = call("POST", "qingning-common-server/common/login", null, json("{\"login_id\":\"" + account + "\"}"))
                .get("access_token").getAsString();
        // The upload token and its address prefix come from one GET, made with the account's
        // token.
        JsonObject upload = call("GET", "qingning-common-server/common/upload/token?upload_type=1", token, null);
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", upload.get("upload_token").getAsString()).addFormDataPart("key", account + ".png")
                .addFormDataPart("file", "avatar.png", RequestBody.create(MediaType.parse("image/png"), PNG)).build();
        // An empty path sends the multipart form to the server's root address, where uploads are
        // taken; the avatar's key is the account name plus .png.
        call("POST", "", null, form);
        // The avatar address is the prefix, a slash and the same key, e.g. prefix +
        // "/wx-card-owner.png", saved on the user with a PUT.
        call("PUT", "qingning-user-server/edit/user", token, json("{\"avatar_address\":\""
                + upload.get("access_prefix_url").getAsString() + "/" + account + ".png\"}"));
        // The course starts one day after now; its id is read from the reply and answered.
        String courseId = call("POST", "qingning-shop-server/shop/courses", token, json("{\"course_title\":\"" + title
                + "\",\"live_start_time\":\"" + (System.currentTimeMillis() + 86400000L) + "\"}")).get("course_id").getAsString();
        // The app logs in only after the shop, avatar and course exist, so the session it builds
        // already sees them.
        System.setProperty("sharesdk.wechat.account", account);
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> CommonDataManager.getInstance().isLoggedIn());
        return courseId;
    }

    @Test
    public void theCourseCardWithItsQrCodeIsSavedToTheGallery() throws Exception {
        ShareInfoEntity shareInfo = new ShareInfoEntity();
        shareInfo.id = logInWithCourse("wx-card-owner", "Course card course");
        // intentType picks the kind of card the screen draws: a course card here, a series card in
        // the other test.
        shareInfo.intentType = "type_course_card";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCardActivity.class);
        intent.putExtra("shareinfo", shareInfo);
        InvitationCardActivity activity = Robolectric.buildActivity(InvitationCardActivity.class, intent).setup().get();

        ImageView qrCode = (ImageView) activity.findViewById(R.id.iv_card);
        // The QR code is drawn asynchronously, so the test polls until the image view holds a
        // bitmap.
        Servers.waitFor(() -> qrCode.getDrawable() instanceof BitmapDrawable);
        assertEquals("Course card course", ((TextView) activity.findViewById(R.id.tv_card_title)).getText().toString());
        // The owner's name shown is the login id, since the shop was opened under that id.
        assertEquals("wx-card-owner", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.tv_save).performClick();
        String saved = activity.getString(R.string.save_photo_to);
        // Saving finishes asynchronously; the path is whatever follows the save message in the
        // first matching toast.
        Servers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(saved));
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        // A card is generated rather than copied, so only a non-empty file is required, not exact
        // bytes.
        assertTrue(file.length() > 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && file.getPath().equals(scan.getData().getPath())));
    }

    @Test
    public void aSeriesCardOpenedAgainWithTheAvatarCachedIsShown() throws Exception {
        // The login gives the screen a session and an avatar to draw; the id it answers is not
        // needed here.
        logInWithCourse("wx-card-series", "Series card course");
        ShareInfoEntity shareInfo = new ShareInfoEntity();
        shareInfo.id = "series-card";
        shareInfo.intentType = "type_series_card";
        shareInfo.title = "Card series";
        // The series card's share link points at a page on the same server, so any fetch of it
        // stays local.
        shareInfo.share_url = Servers.api.baseUrl() + "pages/series-card";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCardActivity.class).putExtra("shareinfo", shareInfo);
        // The same intent is opened twice; the second time the avatar has already been fetched
        // once, and the card must still show.
        for (int i = 0; i < 2; i++) {
            InvitationCardActivity activity = Robolectric.buildActivity(InvitationCardActivity.class, intent).setup().get();
            ImageView card = (ImageView) activity.findViewById(R.id.iv_image_card);
            Servers.waitFor(() -> card.getDrawable() != null);
        }
    }
}
