/*
 * Checks that a home screen whose stored access token the server does not know sends the user back
 * to the login screen, logged out and with an empty token. The test logs in normally first and
 * only then replaces the token.
 */
package com.dralevo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @After
    public void tearDown() {
        // Cleared so that later tests in this JVM do not log in as this account.
        System.clearProperty("sharesdk.wechat.account");
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutToTheLoginScreen() throws Exception {
        // Gives the account a shop, so the login goes through to the home screen.
        Servers.api.openShop("wx-expired-token", "13800001708");
        System.setProperty("sharesdk.wechat.account", "wx-expired-token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        Intent[] next = new Intent[1];
        // The login's started intent is the home screen's, and it is kept to launch that screen
        // below.
        Servers.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Replaced only after the login succeeded, so only the home screen's requests carry the
        // unknown token.
        CommonDataManager.getInstance().getUserInfoCache().setAccessToken("no-longer-known");

        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The return to login is started from the application, not from the activity, so the
        // application's shadow is polled.
        Servers.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(CommonDataManager.getInstance().isLoggedIn());
        assertEquals("", CommonDataManager.getInstance().getUserInfoCache().getAccessToken());
    }
}
