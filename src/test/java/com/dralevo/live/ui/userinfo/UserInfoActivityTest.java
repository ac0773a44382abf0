/*
 * Tests the user info screen: editing the nickname and uploading avatars, including a failed
 * upload and a large file that must be compressed. The screen is held through its controller so a
 * test can pause and resume it and see fresh data. Avatars are written as PNG files and fed back
 * as a picker result; results are checked in toasts, the stored user record and the bytes the
 * server returns.
 */
package com.dralevo.live.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.upload.UploadEngine;
import com.dralevo.live.view.ToolBarView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    private ActivityController<UserInfoActivity> openUserInfo(String account) throws Exception {
        Servers.logIn(account, "13800000401");
        // The screen fetches the user asynchronously; it is ready once the nickname view shows the
        // account name.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        TextView name = (TextView) controller.get().findViewById(R.id.tv_nick_name);
        Servers.waitFor(() -> account.equals(name.getText().toString()));
        return controller;
    }

    private static String storedAvatar() {
        return ServiceProvider.getUserApi().getUserInfo().blockingFirst().res_data.avatar_address;
    }

    /**
     * Saves the bitmap as a PNG and picks it from the album entry of the avatar menu.
     */
    private static File pickAvatar(UserInfoActivity activity, Bitmap bitmap, String name) throws Exception {
        File image = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.ll_avatar).performClick();
        // Entry 0 of the avatar menu is the album, which starts the picker for a result.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu)).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image.getPath())));
        // Hands back the path as the picker's result, and the screen starts the upload from there.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        return image;
    }

    @Test
    public void aNewNicknameIsSavedAndShown() throws Exception {
        ActivityController<UserInfoActivity> controller = openUserInfo("wx-nick-changer");
        UserInfoActivity activity = controller.get();
        activity.findViewById(R.id.ll_nick_name).performClick();
        NickNameEditActivity edit = Robolectric.buildActivity(NickNameEditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText input = (EditText) edit.findViewById(R.id.et_nick_name);
        TextView save = ((ToolBarView) edit.findViewById(R.id.toolbar)).getBtnTitleRight();
        // A name made only of spaces keeps save off, so blank input is trimmed before the check.
        input.setText("   ");
        assertFalse(save.isEnabled());
        input.setText("Renamed Lecturer");
        assertTrue(save.isEnabled());
        save.performClick();
        Servers.waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.save_successfully), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming makes the screen load the user again, which shows the new name.
        controller.pause().resume();
        TextView name = (TextView) activity.findViewById(R.id.tv_nick_name);
        Servers.waitFor(() -> "Renamed Lecturer".equals(name.getText().toString()));
    }

    @Test
    public void anUploadWithARefusedTokenFailsAndTheNextOneIsCompressedAndStored() throws Exception {
        UserInfoActivity activity = openUserInfo("wx-avatar-refused").get();
        String before = storedAvatar();
        // Fetching a token first leaves one held by the client. Expiring it on the server makes
        // the first upload use a token the server refuses.
        UploadEngine.getInstance().requestImageToken().blockingFirst();
        Servers.api.expireUploadTokens();
        Bitmap small = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.rgb(200, 40, 90));
        pickAvatar(activity, small, "small-avatar.png");
        // The refused upload shows the save-failure toast and leaves the stored avatar unchanged.
        Servers.waitFor(() -> activity.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, storedAvatar());

        // A failed upload drops the token, so the next one asks for a new one; a file over 500 KB
        // is sent as a compressed JPEG.
        int[] noise = new int[700 * 450];
        // A fixed seed gives the same noise on every run. Random pixels compress badly, so the
        // 700×450 PNG stays above 500 KB.
        Random random = new Random(10);
        for (int i = 0; i < noise.length; i++) {
            // Forces full opacity and fills the low 24 bits with random colour.
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File large = pickAvatar(activity, Bitmap.createBitmap(noise, 700, 450, Bitmap.Config.ARGB_8888), "large-avatar.png");
        // This confirms the file really is over the 500 KB limit, so the compressed path is taken.
        assertTrue(large.length() > 500 * 1024);
        Servers.waitFor(() -> activity.getString(R.string.save_successfully).equals(ShadowToast.getTextOfLatestToast()));
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(storedAvatar()).build()).execute().body().bytes();
        // The served file is smaller than the picked one, so it was recompressed.
        assertTrue(served.length < large.length());
        // Reads the first two bytes low byte first: 0xd8ff means the file starts with 0xff then
        // 0xd8, the standard JPEG start marker.
        assertEquals(0xd8ff, (served[0] & 0xff) | (served[1] & 0xff) << 8);
    }
}
