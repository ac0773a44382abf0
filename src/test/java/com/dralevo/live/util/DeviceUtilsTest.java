/*
 * Checks that client info is reported to the server four times, once for each of four triggers,
 * with statuses in order. The triggers are first start, login, a network change and a return to
 * the foreground. `setImportance` fakes the app's process importance, so the code that checks
 * foreground state sees it as backgrounded and then foregrounded around a stop and restart of the
 * login screen. The test counts only reports added after it starts, because the server's list is
 * shared.
 */
package com.dralevo.live.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.login.LoginActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @After
    public void tearDown() {
        // Clears the login account property after each test, so later tests do not inherit it.
        System.clearProperty("sharesdk.wechat.account");
    }

    private void setImportance(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the process list with a single entry for this package, using process id 1, so
        // the foreground check reads only the importance set here.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void clientInfoIsReportedOnInstallLoginNetworkChangeAndReturnToForeground() throws Exception {
        // Earlier tests may have reported already, so only entries after this count are compared.
        int before = Servers.api.clientInfoStatuses().size();
        Servers.api.openShop("wx-client-info", "13800001701");
        System.setProperty("sharesdk.wechat.account", "wx-client-info");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Setting up the login screen alone produces the first report.
        Servers.waitFor(() -> Servers.api.clientInfoStatuses().size() == before + 1);

        login.get().findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> Servers.api.clientInfoStatuses().size() == before + 2);

        // A connectivity broadcast alone triggers the third report.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Servers.waitFor(() -> Servers.api.clientInfoStatuses().size() == before + 3);

        // Marked as cached before stopping and as foreground before restarting, so the restart
        // counts as coming back to the foreground.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        login.pause().stop();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        login.start();
        Servers.waitFor(() -> Servers.api.clientInfoStatuses().size() == before + 4);
        List<String> all = Servers.api.clientInfoStatuses();
        // The new statuses must be "0" to "3" in the order of the triggers above.
        assertEquals(Arrays.asList("0", "1", "2", "3"), all.subList(before, all.size()));
    }
}
