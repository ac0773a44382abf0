/*
 * Robolectric tests of the lecturer's course list on the second tab of the home screen. Each test
 * logs in through Servers, creates a course or series directly through the live API, builds
 * MainActivity and polls the list until the item's row appears. Rows are found by title, and the
 * result is checked both on screen and through the API. tearDown clears the login property and
 * logs the app out, so the next test starts signed out.
 */
package com.dralevo.live.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyLiveFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        // Logs out so the next test's login does not find this user still signed in.
        MyApplication.getInstance().logout();
    }

    /**
     * The row that shows the course with that title, after the list has been laid out; else null.
     */
    private View courseRow(RecyclerView list, String title) {
        // Advances the main looper 20 ms so that posted updates and layout run before the children
        // are read; callers poll this method through waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String shelfState(RecyclerView list, String title) {
        View row = courseRow(list, title);
        // Null when the row is not shown, so waitFor conditions on it just keep polling.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_updown)).getText().toString();
    }

    /** The list of the home screen's second tab, where the lecturer's courses and series are. */
    private RecyclerView openList(MainActivity main) {
        // The tab's fragment is added under the tag given by the menu_2_text string; idling the
        // looper lets it attach before its view is read.
        main.tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_2_text))
                .getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void aListedCourseIsTakenOffTheShelf() throws Exception {
        Servers.logIn("wx-my-live-shelve", "13800001231");
        // The course starts an hour from now and appears in the list as already put away, as the
        // first assertion checks.
        String courseId = ServiceProvider.getLiveApi().saveCourseDetail("Shelved course",
                String.valueOf(System.currentTimeMillis() + 3600000), "0", null, null, null, "1", null, "1")
                .blockingFirst().res_data.get("course_id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main);
        Servers.waitFor(() -> courseRow(list, "Shelved course") != null);
        assertEquals(main.getString(R.string.already_putaway), shelfState(list, "Shelved course"));

        courseRow(list, "Shelved course").findViewById(R.id.tv_operate).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        // The first menu entry is read from the adapter, which confirms that taking the course off
        // the shelf is at position 0 before it is tapped.
        assertEquals(main.getString(R.string.un_shelve), ((TextView) menu.getAdapter().getView(0, null, menu)).getText().toString());
        menu.performItemClick(null, 0, 0);
        Servers.waitFor(() -> main.getString(R.string.already_un_shelve).equals(shelfState(list, "Shelved course")));
        assertEquals(main.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        // The server now stores course_updown "2" for this course.
        assertEquals("2", ServiceProvider.getLiveApi().getCourseDetails(courseId).blockingFirst().res_data.course_info.course_updown);
    }

    @Test
    public void aPaidSeriesShowsItsPrice() throws Exception {
        Servers.logIn("wx-my-live-series", "13800001232");
        // Creates a series priced at "50"; the row shows the price with one decimal place, as
        // "¥50.0".
        ServiceProvider.getLiveApi().updateCourseInfo("Paid series", "3", "1", "50", "1").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main);
        Servers.waitFor(() -> courseRow(list, "Paid series") != null);
        assertEquals("¥50.0", ((TextView) courseRow(list, "Paid series").findViewById(R.id.tv_live_type)).getText().toString());
    }
}
