/*
 * Covers the shop settings screen: renaming the shop through the name screen and changing the shop
 * avatar through the image picker. Screens started for a result are not run for real; the test
 * builds them itself or hands back a prepared result intent. Outcomes are checked in the local
 * shop cache, the stored shop record and, for the avatar, the bytes the server serves back.
 */
package com.dralevo.live.ui.shop.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.dralevo.live.entity.ShopInfoEntity;
import com.dralevo.live.multi_image_selector.MultiImageSelector;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShopSettingActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    private ShopSettingActivity openSettings(String account) throws Exception {
        // Every test signs in with this same phone number; each test uses its own account.
        Servers.logIn(account, "13800000301");
        return Robolectric.buildActivity(ShopSettingActivity.class).setup().get();
    }

    private static ShopInfoEntity.ShopInfo storedShop() {
        // The shop id comes from the local cache filled at sign-in, so this works only after
        // openSettings.
        String shopId = CommonDataManager.getInstance().getShopInfoCache().getShopId();
        return ServiceProvider.getLiveApi().getShopInfo(shopId).blockingFirst().res_data.shop_info;
    }

    private static void pickAvatar(ShopSettingActivity settings, File image) {
        settings.findViewById(R.id.ll_live_avatar).performClick();
        // The avatar row opens a dialog menu, and entry 1 launches the image picker.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        shadowOf(menu).performItemClick(1);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MultiImageSelector.class.getName(), picker.intent.getComponent().getClassName());
        Intent picked = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(image.getPath())));
        // Feeds the picker's result straight back as a list holding one file path, as if the user
        // had picked that file.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void aSavedNameIsStoredAndShown() throws Exception {
        ShopSettingActivity settings = openSettings("wx-shop-namer");
        settings.findViewById(R.id.ll_live_title).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        ShopNameActivity nameScreen = Robolectric.buildActivity(ShopNameActivity.class, request.intent).setup().get();
        ((EditText) nameScreen.findViewById(R.id.et_title)).setText("Renamed Tea House");
        nameScreen.findViewById(R.id.btn_release).performClick();
        Servers.waitFor(nameScreen::isFinishing);
        ShadowActivity result = shadowOf(nameScreen);
        // The name screen's own result code and intent are passed back, so the settings screen
        // handles exactly what it returned.
        shadowOf(settings).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        assertEquals("Renamed Tea House", ((TextView) settings.findViewById(R.id.tv_live_name)).getText().toString());
        assertEquals("Renamed Tea House", storedShop().shop_name);
    }

    @Test
    public void aPickedAvatarIsUploadedOnceAndStored() throws Exception {
        ShopSettingActivity settings = openSettings("wx-shop-avatar");
        File image = new File(settings.getFilesDir(), "shop-avatar.png");
        // A small 48×32 solid-colour PNG.
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(10, 200, 30));
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAvatar(settings, image);
        CommonDataManager.ShopInfoCache cache = CommonDataManager.getInstance().getShopInfoCache();
        // The avatar is saved once the cached address points at the test server's base URL; before
        // upload it is null or elsewhere.
        Servers.waitFor(() -> cache.getAvatarAddress() != null && cache.getAvatarAddress().startsWith(Servers.api.baseUrl()));
        assertEquals(cache.getAvatarAddress(), storedShop().shop_logo);
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(cache.getAvatarAddress()).build()).execute()
                .body().bytes();
        // The served bytes must equal the file exactly, so this small image is uploaded without
        // recompression.
        assertArrayEquals(Files.readAllBytes(image.toPath()), served);

        // The same picture again is found in the image-path database, so no upload (and no
        // upload token) is needed.
        File copy = new File(settings.getFilesDir(), "same-avatar.png");
        Files.copy(image.toPath(), copy.toPath());
        // Expiring tokens on the server would make any new upload fail, so a quiet success shows
        // the second pick needed no upload.
        Servers.api.expireUploadTokens();
        pickAvatar(settings, copy);
        // Waits for the progress dialog to close, then checks that no upload failure toast
        // appeared.
        Servers.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(settings.getString(R.string.upload_head_fail), ShadowToast.getTextOfLatestToast());
    }
}
