/*
 * Tests the update prompt that the login screen shows when the test server offers a newer version.
 * `offer` sets the server's version with a 300000-byte package, opens the login screen and waits
 * until the prompt is showing. `versionDialog` recognises that prompt by its `tv_force` view. The
 * `Downloads` subscriber records the download events posted on the default EventBus. The first
 * test follows a normal download to completion, and the second checks that a forced update closes
 * other screens and ignores the back key.
 */
package com.dralevo.live.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.VersionInfo;
import com.dralevo.live.ui.AboutActivity;
import com.dralevo.live.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Registered only by the test that watches the download, and unregistered after every test.
     */
    private final Downloads downloads = new Downloads();

    public static class Downloads {
        /**
         * Keys are kept in arrival order, so the test can check which event came first.
         */
        final List<String> keys = new ArrayList<>();
        VersionInfo last;

        @Subscribe
        public void onEvent(EventEntity event) {
            // Every event whose key starts with "download_" is assumed to carry a VersionInfo, as
            // the cast requires.
            if (event.key.startsWith("download_")) {
                keys.add(event.key);
                last = (VersionInfo) event.value;
            }
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(downloads);
        // Clears the offered version, so later tests' login screens find no update.
        Servers.api.setVersion(null, null, false, null);
    }

    /** The version prompt the login screen shows for the server's newest version. */
    private Dialog offer(String versionNo, boolean force) throws Exception {
        // The package is 300000 zero bytes, a size the finished download is later compared
        // against.
        Servers.api.setVersion(versionNo, "Faster uploads", force, new byte[300000]);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog[] offered = new Dialog[1];
        // The check runs asynchronously after the login screen starts, so the test polls and keeps
        // the dialog in a holder array.
        Servers.waitFor(() -> (offered[0] = versionDialog()) != null);
        Dialog dialog = offered[0];
        assertEquals("New version found: V " + versionNo, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Faster uploads", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        return dialog;
    }

    private static Dialog versionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Skips dismissed dialogs and picks the first showing one that has a `tv_force` view,
            // or returns null.
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_force) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndDownloadsWithProgress() throws Exception {
        // Registering before the offer lets the subscriber catch the start event.
        EventBus.getDefault().register(downloads);
        Dialog dialog = offer("1.0.1", false);
        dialog.findViewById(R.id.tv_commit).performClick();
        Servers.waitFor(() -> downloads.keys.contains("download_finish"));
        assertEquals("download_start", downloads.keys.get(0));
        assertTrue(downloads.keys.contains("download_progress"));
        // The last event carries all 300000 bytes and a progress of exactly 1.
        assertEquals(300000, downloads.last.currentBytes);
        assertEquals(1f, downloads.last.progress, 0f);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        // After finishing, the progress dialog shows 100% and is no longer showing.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aForcedUpdateClosesTheOtherScreensAndCannotBeDismissed() throws Exception {
        // A screen opened before the prompt should be closed by a forced update.
        AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Dialog dialog = offer("2.0.0", true);
        assertTrue(other.isFinishing());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_normal).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_force).getVisibility());
        // A full back press, down then up, still leaves the dialog showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }
}
