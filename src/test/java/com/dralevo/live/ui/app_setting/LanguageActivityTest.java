/*
 * Checks the language switch end to end. From settings the test opens the language picker, taps
 * the Simplified Chinese row and confirms with the title-bar button. Both screens must then finish
 * and a MainActivity restart must be started. Screens built afterwards must use the Simplified
 * Chinese locale and strings.
 */
package com.dralevo.live.ui.app_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.ui.home.MainActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /**
     * Scans only the RecyclerView rows currently laid out and clicks the first whose text matches.
     * A language that is not found fails the test with an AssertionError naming it.
     */
    private void tap(RecyclerView list, String language) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i).findViewById(R.id.tv_language_item);
            if (language.contentEquals(item.getText())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(language);
    }

    @Test
    public void switchingToChineseRestartsTheScreensInChinese() {
        AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        assertEquals("English", ((TextView) settings.findViewById(R.id.tv_language)).getText().toString());
        settings.findViewById(R.id.rl_language).performClick();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Idling the main looper lets the picker fill and lay out its list before tap walks its
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        tap((RecyclerView) languages.findViewById(R.id.recycler_view), "简体中文");
        languages.findViewById(R.id.btnTitleRight).performClick();

        assertTrue(settings.isFinishing());
        assertTrue(languages.isFinishing());
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, home.getResources().getConfiguration().locale);
        assertEquals("我的", home.getString(R.string.menu_3_text));
        // A fresh settings screen must show the chosen language, the version label and the logout
        // text in Chinese, so the choice outlives the restart.
        AppSetActivity newSettings = Robolectric.buildActivity(AppSetActivity.class).setup().get();
        assertEquals("简体中文", ((TextView) newSettings.findViewById(R.id.tv_language)).getText().toString());
        assertEquals("当前版本1.0.0", ((TextView) newSettings.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("退出登录", ((TextView) newSettings.findViewById(R.id.app_login_out)).getText().toString());
    }
}
