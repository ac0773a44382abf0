/*
 * Checks that the shop income screen lists profit records newest first, formatting each row from
 * its amount and source course. Courses are created and profits recorded directly through the API
 * and the test server, and then the screen is opened and its rows are read.
 */
package com.dralevo.live.ui.shop.houtai;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopIncomeActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Signs in as the owner of a new shop.
     */
    private void signIn(String account, String phone) throws Exception {
        Servers.logIn(account, phone);
    }

    private String course(String title) {
        // Creates a course starting now, with "2" and a price of "9.9" as its type arguments and
        // no series.
        return ServiceProvider.getLiveApi().saveCourseDetail(title, String.valueOf(System.currentTimeMillis()), "2", "9.9",
                null, null, "1", null, "1").blockingFirst().res_data.get("course_id");
    }

    private String row(View item) {
        // Joins the amount and source texts with one space, so a row is compared as a single
        // string.
        return ((TextView) item.findViewById(R.id.tv_profit_sum)).getText() + " "
                + ((TextView) item.findViewById(R.id.tv_profit_from)).getText();
    }

    @Test
    public void theShopsIncomeRecordsAreListedNewestFirst() throws Exception {
        signIn("wx-income-owner", "13800001641");
        Servers.api.recordProfit(course("Morning talk"), "0", 9.9, "Ann");
        // The evening record is written second, so newest-first order puts it at index 0.
        Servers.api.recordProfit(course("Evening talk"), "1", 5, "Bob");
        ShopIncomeActivity activity = Robolectric.buildActivity(ShopIncomeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Servers.waitFor(() -> list.getChildCount() == 2);
        // The amount shows with a plus sign, the currency sign and two decimals: 5 appears as
        // +¥5.00, and 9.9 as +¥9.90.
        assertEquals("+¥5.00 From: Evening talk", row(list.getChildAt(0)));
        assertEquals("+¥9.90 From: Morning talk", row(list.getChildAt(1)));
    }
}
