/*
 * Robolectric test of the image pager's save action. Two small PNG images are uploaded through the
 * server's login, upload-token and multipart upload calls, and their addresses are handed to the
 * pager with the second selected. The test checks the page counter, saves the shown image, takes
 * the saved path from the toast, compares the file's bytes with the upload and looks for a
 * media-scanner broadcast naming that file. Native graphics mode lets the real image data be
 * decoded.
 */
package com.dralevo.live.ui.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePagerActivityTest {
    /**
     * Two different images, so a saved file can be matched to exactly one of them.
     */
    private static final byte[] RED = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");
    private static final byte[] BLUE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAADCAIAAADZSiLoAAAAD0lEQVR4nGNgYPgPQ5gsAH2gCPgfW8MjAAAAAElFTkSuQmCC");

    /**
     * Answers the whole parsed reply; callers pick res_data out themselves.
     */
    private static JsonObject call(Request.Builder request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Uploads the images to the stand-in server as the app does; answers their addresses.
     */
    private static ArrayList<String> upload(byte[]... images) throws Exception {
        String api = Servers.api.baseUrl() + "qingning-common-server/common/";
        String token = call(new Request.Builder().url(api + "login").post(RequestBody.create(MediaType.parse("application/json"),
                "{\"login_id\":\"wx-image-viewer\"}"))).getAsJsonObject("res_data").get("access_token").getAsString();
        // One upload token serves every image in the loop, and its access_prefix_url completes
        // each image's address.
        JsonObject upload = call(new Request.Builder().url(api + "upload/token?upload_type=1").header("access_token", token))
                .getAsJsonObject("res_data");
        ArrayList<String> urls = new ArrayList<>();
        for (byte[] image : images) {
            // The key counts up with the list: the first image is images/viewer0.png, the second
            // images/viewer1.png, so keys never collide within one call.
            String key = "images/viewer" + urls.size() + ".png";
            // The form goes to the server's root address with token, key and file fields; only the
            // fact that the call succeeds matters, not its reply.
            call(new Request.Builder().url(Servers.api.baseUrl()).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", upload.get("upload_token").getAsString()).addFormDataPart("key", key)
                    .addFormDataPart("file", "image.png", RequestBody.create(MediaType.parse("image/png"), image)).build()));
            // Each address is the prefix, a slash and the key, e.g. prefix + "/images/viewer1.png"
            // for the second image.
            urls.add(upload.get("access_prefix_url").getAsString() + "/" + key);
        }
        return urls;
    }

    @Test
    public void theShownImageIsSavedToTheGalleryAndScanned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", upload(RED, BLUE));
        // Positions count from zero, so 1 shows the second image (BLUE) and the counter should
        // read 2/2.
        intent.putExtra("position", 1);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_page)).getText().toString());

        activity.findViewById(R.id.tv_save_pic).performClick();
        String saved = activity.getString(R.string.save_photo_to);
        // Saving finishes asynchronously; the wait ends at the first toast that starts with the
        // save message.
        Servers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(saved));
        // The rest of the toast after the message is read as the saved file's path.
        File file = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        // Matching BLUE and not RED proves the shown page, not the first one, was written, byte
        // for byte.
        assertArrayEquals(BLUE, Files.readAllBytes(file.toPath()));
        // The gallery learns of the file only through a scan broadcast whose data path equals the
        // saved path.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && file.getPath().equals(scan.getData().getPath())));
    }
}
