/*
 * Robolectric tests of where login leads. Each test sets the account through a system property,
 * builds the login screen and clicks its login button, then reads the screen the login starts. An
 * account with a shop reaches the home screen and is logged in; one without a shop goes to phone
 * input with no session; a refused login shows the server's message as a toast.
 */
package com.dralevo.live.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.ui.phone.PhoneInputActivity;
import com.dralevo.live.util.CommonDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        // Passing null lifts any refusal a test set up, so later logins succeed again.
        Servers.api.refuseLogin(null);
    }

    private LoginActivity logIn(String account) {
        System.setProperty("sharesdk.wechat.account", account);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    /**
     * A one-element array lets the lambda keep the intent it found; getNextStartedActivity removes
     * it from the queue, so it is read only once.
     */
    private String nextScreen(LoginActivity activity) throws Exception {
        Intent[] next = new Intent[1];
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void anAccountWithAShopGoesHome() throws Exception {
        Servers.api.openShop("wx-shop-owner", "13800000001");
        assertEquals(MainActivity.class.getName(), nextScreen(logIn("wx-shop-owner")));
        assertTrue(CommonDataManager.getInstance().isLoggedIn());
    }

    @Test
    public void anAccountWithoutAShopGoesToThePhoneInput() throws Exception {
        assertEquals(PhoneInputActivity.class.getName(), nextScreen(logIn("wx-new-user")));
        // Without a shop, the login stops before a session is stored.
        assertFalse(CommonDataManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() throws Exception {
        // The server is told to refuse logins with this text; the test expects that exact text as
        // the toast.
        Servers.api.refuseLogin("account locked");
        logIn("wx-refused");
        Servers.waitFor(() -> "account locked".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CommonDataManager.getInstance().isLoggedIn());
    }
}
