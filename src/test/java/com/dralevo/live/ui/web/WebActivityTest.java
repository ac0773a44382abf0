/*
 * Exercises the in-app web screen as the settings screen opens it for the feedback page.
 * `openHelp` logs in, records the token, lets `ActivityLauncher` build the intent and then builds
 * the activity from that intent by hand. The tests drive the page's side through Robolectric's
 * WebView shadow. They check the loaded URL and headers, fire client callbacks directly and call
 * the JavaScript bridge object that the activity registered as "qnLive". Started activities are
 * not launched, so each outcome is read back as the next recorded intent. Then the test checks the
 * intent's target class and extras, or the page URL the activity loads in reply.
 */
package com.dralevo.live.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.multi_image_selector.MultiImageSelector;
import com.dralevo.live.ui.course_detail.CourseDetailActivity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.ui.shop.houtai.ShopIncomeActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Set by `openHelp`, so it holds the current login's token for comparing against what the page
     * receives.
     */
    private String token;

    @After
    public void tearDown() {
        // Clears the login account property after each test, so later tests do not inherit it.
        System.clearProperty("sharesdk.wechat.account");
    }

    /** Logs in and opens the help page the way the settings screen does. */
    private WebActivity openHelp(String account, String phone) throws Exception {
        // The token must be read after logging in, since the cache only holds it once the login is
        // done.
        Servers.logIn(account, phone);
        token = CommonDataManager.getInstance().getUserInfoCache().getAccessToken();
        Application app = RuntimeEnvironment.getApplication();
        // The feedback page address comes from the common data the login loaded, and the last
        // argument is passed as null.
        ActivityLauncher.startWeb(app, CommonDataManager.getInstance().getCommonData(CommonDataManager.CommonDataKey.commonPageFeedback), null);
        // Robolectric only records the intent, so the activity is built from it and taken through
        // its lifecycle here.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static ShadowWebView web(WebActivity activity) {
        // The shadow records each loaded URL, its extra headers, the WebViewClient and the
        // JavaScript interfaces added to the view.
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    private static WebActivity.JsInterface bridge(WebActivity activity) {
        // The tests call this object directly, as the page's script would through the "qnLive"
        // name.
        return (WebActivity.JsInterface) web(activity).getJavascriptInterface("qnLive");
    }

    private static Intent next(Activity activity) {
        // Pops the oldest unconsumed started intent, or gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theHelpPageLoadsWithTheAccessToken() throws Exception {
        WebActivity activity = openHelp("wx-web-help", "13800001704");
        ShadowWebView web = web(activity);
        // The token reaches the page three ways: as a query parameter together with the language
        // and device type, as an "accessToken" header, and as the argument of a JavaScript call.
        assertEquals(Servers.api.baseUrl() + "pages/commonPageFeedback.html?language=en&access_token=" + token + "&device_type=android",
                web.getLastLoadedUrl());
        assertEquals(token, web.getLastAdditionalHttpHeaders().get("accessToken"));
        WebView view = (WebView) activity.findViewById(R.id.web_view);
        // The page-finished callback is fired by hand, since the shadow loads nothing; the
        // activity then passes the token to the page's `getAndroidAccessToken` function.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertEquals("javascript:getAndroidAccessToken('" + token + "')", web.getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherHostOpensOutsideTheWebViewAndItsBridge() throws Exception {
        WebActivity activity = openHelp("wx-web-link", "13800001708");
        ShadowWebView web = web(activity);
        String page = web.getLastLoadedUrl();
        WebView view = (WebView) activity.findViewById(R.id.web_view);
        // A true return means the WebView itself does not load the link; the link goes out as a
        // VIEW intent instead, and the page URL stays as it was.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page"));
        Intent outside = next(activity);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/page", outside.getDataString());
        assertEquals(page, web.getLastLoadedUrl());
    }

    @Test
    public void theBridgeOpensTheCourseTheLiveRoomAndTheIncomeRecords() throws Exception {
        WebActivity activity = openHelp("wx-web-bridge", "13800001705");
        // Each bridge method starts a different screen, and the course id travels as the
        // "course_id" extra.
        bridge(activity).toCourseDetailPage("20001", "1");
        Intent course = next(activity);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("20001", course.getStringExtra("course_id"));
        bridge(activity).toLectureLivePage("20002");
        Intent live = next(activity);
        assertEquals(LecturerLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("20002", live.getStringExtra("course_id"));
        bridge(activity).toShopIncomeRecordPage();
        assertEquals(ShopIncomeActivity.class.getName(), next(activity).getComponent().getClassName());
        // Going to settings finishes the web screen instead of starting anything.
        bridge(activity).toSettingPage();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTheSheetWhoseCopyPutsTheLinkOnTheClipboard() throws Exception {
        WebActivity activity = openHelp("wx-web-share", "13800001706");
        bridge(activity).showAndroidShareDialog("My course", "http://share.example/c/1");
        // The share sheet is a popup window, not a dialog, so it is found through the application
        // shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.civ_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/c/1", clipboard.getText().toString());
    }

    @Test
    public void aPickedImageIsUploadedAndItsUrlHandedToThePage() throws Exception {
        WebActivity activity = openHelp("wx-web-image", "13800001707");
        // Asking for the gallery starts the image selector; its result is delivered below as if
        // the user had picked a file.
        bridge(activity).requestGallery();
        Intent gallery = next(activity);
        assertEquals(MultiImageSelector.class.getName(), gallery.getComponent().getClassName());

        File image = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 40x30 PNG, so the upload has actual bytes and their count can be
            // checked after download.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image.getPath()))));
        String prefix = "javascript:getAndroidImgUrl('";
        // The upload runs asynchronously, so the test polls until the activity loads the
        // `getAndroidImgUrl` callback URL.
        Servers.waitFor(() -> web(activity).getLastLoadedUrl().startsWith(prefix));
        // Removing the prefix and the closing "')" leaves the uploaded file's URL.
        String url = web(activity).getLastLoadedUrl().substring(prefix.length()).replace("')", "");
        assertTrue(url.startsWith(Servers.api.baseUrl() + "files/"));
        try (InputStream in = new URL(url).openStream()) {
            // Downloading the file back and counting its bytes shows the server stored the whole
            // image.
            assertEquals(image.length(), readAll(in));
        }
    }

    /**
     * Reads one byte at a time until -1 and returns the count, which is 0 for an empty stream.
     */
    private static long readAll(InputStream in) throws Exception {
        long count = 0;
        while (in.read() >= 0) {
            count++;
        }
        return count;
    }
}
