/*
 * Tests the home screen and its tabs after a login with a shop. The first test holds the shop and
 * gains requests so the course loads first, then releases them and checks the shop card, pay count
 * and today's income. The second test checks the empty states of a shop without courses. tearDown
 * releases any held requests and clears the login property.
 */
package com.dralevo.live.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        Servers.api.release();
    }

    private Intent logIn(String account) throws Exception {
        return Servers.logIn(account, "13800000101");
    }

    /**
     * Searches the view tree depth-first for a shown TextView whose text equals the given text
     * exactly. A view that is not a ViewGroup ends the loop at once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void openTab(MainActivity home, int tab, String text) throws Exception {
        // Switching by the tab's string tag and then running pending fragment transactions
        // attaches the tab's fragment before polling for its text.
        home.tabHost.setCurrentTabByTag(home.getString(tab));
        home.getSupportFragmentManager().executePendingTransactions();
        Servers.waitFor(() -> shows(home.getWindow().getDecorView(), text));
    }

    @Test
    public void homeShowsTheShopItsIncomeNextCourseAndTheUser() throws Exception {
        Intent intent = logIn("wx-home-owner");
        String start = String.valueOf(System.currentTimeMillis() + 3600000);
        String courseId = ServiceProvider.getLiveApi().saveCourseDetail("Home Morning Class", start, "0", null, null, null, "1",
                null, "1").blockingFirst().res_data.get("course_id");
        // One ticket profit of 9.9 must yield a pay count of "1" and today's income formatted with
        // "9.90".
        Servers.api.recordProfit(courseId, "0", 9.9, "Home student");
        // The shop info and gains answer after the course: the shop card is drawn again when they do.
        Servers.api.hold("shop/shops/", "user/gains");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Servers.waitFor(() -> shows(home.findViewById(R.id.ll_course), "Home Morning Class"));
        Servers.api.release();
        Servers.waitFor(() -> shows(home.findViewById(R.id.ll_shop_info), "wx-home-owner"));
        Servers.waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.tv_pay_count)).getText().toString()));
        TextView income = (TextView) home.findViewById(R.id.tv_today_income);
        assertEquals(home.getString(R.string.income_format, "9.90"), income.getText().toString());
        // A tab shown again keeps its fragment's view and set-up.
        openTab(home, R.string.menu_2_text, "Home Morning Class");
        openTab(home, R.string.menu_1_text, "wx-home-owner");
        openTab(home, R.string.menu_2_text, "Home Morning Class");
        // The menu_3 tab is expected to show the shop name as well.
        openTab(home, R.string.menu_3_text, "wx-home-owner");
    }

    @Test
    public void aShopWithoutCoursesShowsTheEmptyStates() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logIn("wx-home-empty")).setup().get();
        openTab(home, R.string.menu_2_text, home.getString(R.string.empty_course));
        // The shop name is awaited in the cache before the first tab is checked for it. With no
        // course, the course area must then be gone.
        Servers.waitFor(() -> "wx-home-empty".equals(CommonDataManager.getInstance().getShopInfoCache().getShopName()));
        openTab(home, R.string.menu_1_text, "wx-home-empty");
        assertEquals(View.GONE, home.findViewById(R.id.ll_course).getVisibility());
    }
}
