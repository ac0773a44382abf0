/*
 * Robolectric tests of the phone verification step for an account without a shop. The identify
 * helper goes from login to phone input to the identify screen, following the intent each screen
 * starts, and waits until the server has issued a code and the sent toast shows. Entering the
 * issued code should open the shop, store a session with that shop's id and go home; entering any
 * other code should show an error toast, clear the field and leave the user logged out.
 */
package com.dralevo.live.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneIdentifyActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * The one-element array holds the intent found by the lambda; reading it also removes it from
     * the shadow's queue.
     */
    private static Intent nextScreen(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in an account without a shop, enters the phone and waits for the code the stand-in
     * sends to the identify screen.
     */
    private PhoneIdentifyActivity identify(String account, String phone) throws Exception {
        System.setProperty("sharesdk.wechat.account", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        // Phone input is built from the exact intent the login started.
        PhoneInputActivity input = Robolectric.buildActivity(PhoneInputActivity.class, nextScreen(login)).setup().get();
        ((EditText) input.findViewById(R.id.et_number)).setText("1380000");
        // With only seven digits typed, the next button must stay disabled.
        assertFalse(input.findViewById(R.id.btn_next).isEnabled());
        ((EditText) input.findViewById(R.id.et_number)).setText(phone);
        input.findViewById(R.id.btn_next).performClick();
        Intent intent = nextScreen(input);
        // The phone reaches the identify screen through the user_phone extra.
        assertEquals(phone, intent.getStringExtra("user_phone"));
        PhoneIdentifyActivity activity = Robolectric.buildActivity(PhoneIdentifyActivity.class, intent).setup().get();
        // Both must hold: the server has recorded a code for this phone, and the screen has shown
        // its sent toast.
        Servers.waitFor(() -> Servers.api.lastCode(phone) != null
                && activity.getString(R.string.verify_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    @Test
    public void theIssuedCodeOpensTheShop() throws Exception {
        PhoneIdentifyActivity activity = identify("wx-phone-opener", "13800000201");
        ((EditText) activity.findViewById(R.id.icv_code)).setText(Servers.api.lastCode("13800000201"));
        // Typing the code is enough to go on; no button is clicked.
        assertEquals(MainActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertTrue(CommonDataManager.getInstance().isLoggedIn());
        // Calling openShop again for the same account and phone is expected to answer the shop the
        // code already opened, so it can be compared with the cached id.
        assertEquals(Servers.api.openShop("wx-phone-opener", "13800000201"),
                CommonDataManager.getInstance().getShopInfoCache().getShopId());
    }

    @Test
    public void aWrongCodeIsRefusedAndCleared() throws Exception {
        PhoneIdentifyActivity activity = identify("wx-phone-wrong", "13800000202");
        EditText code = (EditText) activity.findViewById(R.id.icv_code);
        // Picks a code sure to differ from the issued one: 111111 when the issued code is 000000,
        // otherwise 000000.
        code.setText("000000".equals(Servers.api.lastCode("13800000202")) ? "111111" : "000000");
        Servers.waitFor(() -> activity.getString(R.string.verify_code_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must empty the field so a new one can be typed.
        assertEquals("", code.getText().toString());
        assertFalse(CommonDataManager.getInstance().isLoggedIn());
    }
}
