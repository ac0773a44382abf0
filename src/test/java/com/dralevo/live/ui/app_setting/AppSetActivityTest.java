/*
 * Exercises the settings screen under Robolectric: the version check and its download, the
 * shake-to-report switch fed by simulated accelerometer events, the help and about entries, and
 * logging out. Tests share process-wide state through Servers, the WeChat account system property
 * and CommonDataManager. That is why tearDown clears the property and resets the version the fake
 * server offers. Dialogs are read through ShadowDialog's latest dialog, so each step sees the one
 * its preceding click opened.
 */
package com.dralevo.live.ui.app_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.AboutActivity;
import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.ui.web.WebActivity;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.view.SwitchButton;
import com.talrera.common.xmpp.core.XMPPConnection;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AppSetActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        Servers.api.setVersion(null, null, false, null);
    }

    /** Logs in with a WeChat account that has a shop; answers the home screen's intent. */
    private Intent logIn(String account, String phone) throws Exception {
        return Servers.logIn(account, phone);
    }

    private AppSetActivity openSettings() {
        return Robolectric.buildActivity(AppSetActivity.class).setup().get();
    }

    /** Taps "check version"; the check starts a second later. */
    private Dialog checkVersion(AppSetActivity settings) throws Exception {
        settings.findViewById(R.id.rl_version).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        // Advancing the paused main looper by one second fires the delayed check. The answer then
        // arrives asynchronously, so the wait polls until another dialog replaces the checking
        // one, which must be dismissed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Servers.waitFor(() -> ShadowDialog.getLatestDialog() != checking);
        assertFalse(checking.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNewestVersionIsReportedAsSuch() throws Exception {
        Dialog dialog = checkVersion(openSettings());
        assertEquals("Already the newest version", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        // The up-to-date dialog is expected to close itself after one more second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewerVersionDownloadsButAnApkNotSignedLikeThisAppIsNotInstalled() throws Exception {
        // The server is set to offer version 1.0.2 with these notes and a 300000-byte payload that
        // is not an APK signed like this app. The download must reach 100% yet start no install
        // activity.
        byte[] apk = new byte[300000];
        Servers.api.setVersion("1.0.2", "Faster uploads", false, apk);
        Dialog offer = checkVersion(openSettings());
        assertEquals("Faster uploads", ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        offer.findViewById(R.id.tv_download).performClick();
        // The progress dialog is the latest one holding tv_progress, and the download is treated
        // as done once it stops showing.
        Servers.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Two readings of the accelerometer, a tenth of a second apart (the listener reads the wall clock). */
    private void shake() throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Readings go from x=0 to x=200, a jump of 200 on one axis. The 100 ms sleep before each
        // lets real wall-clock time pass between them.
        for (float x : new float[]{0, 200}) {
            Thread.sleep(100);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 0}).build());
        }
    }

    private Dialog shakeOn(AppSetActivity settings) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the switch is clicked, so shake can find it through
        // getDefaultSensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        settings.findViewById(R.id.sbtn_shake).performClick();
        shake();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the given zero-based row of the menu dialog's list, so 0 is the first entry.
     */
    private void choose(Dialog dialog, int item) {
        ListView list = dialog.findViewById(R.id.listview_dialog_menu);
        shadowOf(list).performItemClick(item);
    }

    @Test
    public void aShakeOffersTheReportAndBugtagsTakesIt() throws Exception {
        AppSetActivity settings = openSettings();
        // Counting the Bugtags reports first lets the test check that exactly one report is added,
        // and that the new one at that index ends with the settings class name.
        int reports = Bugtags.reports().size();
        Dialog dialog = shakeOn(settings);
        assertTrue(dialog.isShowing());
        assertEquals("Shake", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        choose(dialog, 0);
        assertEquals(reports + 1, Bugtags.reports().size());
        assertTrue(Bugtags.reports().get(reports).endsWith(AppSetActivity.class.getName()));
    }

    @Test
    public void turningShakeOffKeepsItOffOnOtherScreens() throws Exception {
        AppSetActivity settings = openSettings();
        // Menu item 2 turns shake off. Building AboutActivity and shaking again must leave the
        // latest dialog unchanged and closed.
        choose(shakeOn(settings), 2);
        assertFalse(((SwitchButton) settings.findViewById(R.id.sbtn_shake)).isOpened());
        Robolectric.buildActivity(AboutActivity.class).setup();
        Dialog last = ShadowDialog.getLatestDialog();
        shake();
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertFalse(last.isShowing());
    }

    @Test
    public void helpOpensTheFeedbackPageAndAboutShowsTheVersion() throws Exception {
        logIn("wx-settings-help", "13800001702");
        AppSetActivity settings = openSettings();
        settings.findViewById(R.id.rl_help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The help URL is the fake server's base URL plus the feedback page path. The about intent
        // is then replayed into a real AboutActivity so its version label can be read.
        assertEquals(Servers.api.baseUrl() + "pages/commonPageFeedback.html", help.getStringExtra("url"));
        settings.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("V 1.0.0", ((TextView) aboutScreen.findViewById(R.id.tv_version_name)).getText().toString());
    }

    @Test
    public void logOutClearsTheUserDisconnectsTheChatAndOpensTheLogin() throws Exception {
        // Building MainActivity from the login intent connects the chat. The wait checks that the
        // XMPP user's jid starts with the cached user id and "@", so a null user after logout
        // shows the disconnect.
        Robolectric.buildActivity(MainActivity.class, logIn("wx-settings-logout", "13800001703")).setup();
        String jid = CommonDataManager.getInstance().getUserInfoCache().getUserId() + "@";
        Servers.waitFor(() -> XMPPConnection.getUser() != null && XMPPConnection.getUser().getJid().startsWith(jid));
        AppSetActivity settings = openSettings();
        settings.findViewById(R.id.app_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm click posted before the login screen,
        // the emptied token and the null chat user are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CommonDataManager.getInstance().isLoggedIn());
        assertEquals("", CommonDataManager.getInstance().getUserInfoCache().getAccessToken());
        assertNull(XMPPConnection.getUser());
    }
}
