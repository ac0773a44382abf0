/*
 * Checks the course profit screen. A shop owner releases a paid course, and the fake server
 * records a ticket profit from one buyer and a reward from another. The screen opened for that
 * course must show their total, the ticket sum and one row per profit across its tabs.
 */
package com.dralevo.live.ui.course_profit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseProfitActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Signs in as the owner of a new shop and releases a paid course there; answers its id.
     */
    private String paidCourse(String account, String phone) throws Exception {
        Servers.logIn(account, phone);
        // Type "2" with fee "9.9" and a start time of now makes a paid course; its id comes from
        // the save response.
        return ServiceProvider.getLiveApi().saveCourseDetail("Paid course", String.valueOf(System.currentTimeMillis()), "2",
                "9.9", null, null, "1", null, "1").blockingFirst().res_data.get("course_id");
    }

    private CourseProfitActivity open(String courseId) {
        // A plain Activity serves as the launcher, so the intent startCourseProfit produces can be
        // taken and replayed into a real CourseProfitActivity.
        Activity liveRoom = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startCourseProfit(liveRoom, courseId, "2", false);
        return Robolectric.buildActivity(CourseProfitActivity.class, shadowOf(liveRoom).getNextStartedActivity()).setup().get();
    }

    /** The "from" texts of the rows each tab shows, tab by tab. */
    private List<List<String>> tabs(CourseProfitActivity activity) {
        List<List<String>> tabs = new ArrayList<>();
        // Walks every fragment the activity's manager holds, in its order, reading only the rows
        // each RecyclerView has laid out.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_profit_from)).getText().toString());
            }
            tabs.add(rows);
        }
        return tabs;
    }

    @Test
    public void theTicketAndRewardTabsListTheCoursesProfits() throws Exception {
        String courseId = paidCourse("wx-profit-owner", "13800001601");
        // Ann's 9.9 is recorded with kind "0" and Bob's 5 with kind "1". The total must read 14.90
        // (9.9 + 5), while the ticket line shows only the "0" profit as ¥9.90.
        Servers.api.recordProfit(courseId, "0", 9.9, "Ann");
        Servers.api.recordProfit(courseId, "1", 5, "Bob");
        CourseProfitActivity activity = open(courseId);
        TextView total = (TextView) activity.findViewById(R.id.tv_total_sum);
        Servers.waitFor(() -> total.getText().toString().contains("14.90")
                && tabs(activity).toString().contains("Ann") && tabs(activity).toString().contains("Bob"));
        assertEquals("Tickets: ¥9.90", ((TextView) activity.findViewById(R.id.tv_course_ticket)).getText().toString());
        // Each tab is expected to list one row: Ann's in the first and Bob's in the second.
        assertEquals("[[From: Ann], [From: Bob]]", tabs(activity).toString());
    }
}
