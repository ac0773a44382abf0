/*
 * Covers the series detail screen and the flows around it: adding a loose course to a series,
 * removing courses, and subscribing to free and paid series. Setup is done directly through the
 * live API with blocking calls, and only the behaviour under test goes through the UI. Each helper
 * depends on the sign-in done first, because series and courses are created for whoever is signed
 * in. Most steps finish asynchronously, so the tests poll with the shared wait helper instead of
 * asserting at once.
 */
package com.dralevo.live.ui.seriesdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.ui.series_select.SelectSeriesActivity;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * Signs in through the login screen (a phone gives the account a shop) and forgets the screens
     * the login opened.
     */
    private LoginActivity logIn(String account, String phone) throws Exception {
        // Only owners get a shop opened first; a null phone signs in a plain user, as the
        // subscriber in the subscription tests does.
        if (phone != null) {
            Servers.api.openShop(account, phone);
        }
        // The login screen reads the account from this property, and the test's teardown clears it
        // again.
        System.setProperty("sharesdk.wechat.account", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        // Sign-in is done once the cached user's login id matches the requested account, not when
        // the click returns.
        Servers.waitFor(() -> account.equals(CommonDataManager.getInstance().getUserInfoCache().getLoginId()));
        // This drains every activity the login screen started, so a later getNextStartedActivity
        // on the login activity sees only what the test itself starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    private String createSeries(String title, String price) {
        // A null price stores a free series with the flag "0"; any price sets the flag to "1" and
        // sends the price along. For example, createSeries("Paid series", "50") makes a series
        // costing 50.
        return ServiceProvider.getLiveApi().updateCourseInfo(title, "3", price == null ? "0" : "1", price, "1")
                .blockingFirst().res_data.get("series_id");
    }

    private String createCourse(String title, String seriesId) {
        // The start time is one hour (3,600,000 ms) after now. A null series id creates a course
        // that belongs to no series.
        return ServiceProvider.getLiveApi().saveCourseDetail(title, String.valueOf(System.currentTimeMillis() + 3600000),
                "0", null, null, null, "1", seriesId, "1").blockingFirst().res_data.get("course_id");
    }

    private CourseDetailsEntity.CourseDetail storedCourse(String courseId) {
        return ServiceProvider.getLiveApi().getCourseDetails(courseId).blockingFirst().res_data.course_info;
    }

    private SeriesDetailActivity openDetail(String seriesId) {
        // The detail screen is opened by series id alone, the same extra the edit tests use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class);
        intent.putExtra("series_id", seriesId);
        return Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
    }

    /**
     * The course list sits below the series header; the tests that need its rows use a screen
     * tall enough (h1000dp) to lay them out.
     */
    private View courseRow(SeriesDetailActivity activity, String title) throws Exception {
        View[] row = new View[1];
        // The rows appear only after the course list loads, so the search repeats until a visible
        // row's title matches. If several rows match, the last one found wins.
        Servers.waitFor(() -> {
            RecyclerView list = activity.courseRecyclerView;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Child views without a title view are skipped by the null check.
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
                if (text != null && title.equals(text.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Opens the row's operation menu and picks its second entry, "remove from series".
     */
    private void removeFromSeries(View row) {
        row.findViewById(R.id.tv_operate).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        // The label is checked before clicking, so a reordered menu fails here instead of quietly
        // running the wrong action.
        assertEquals(row.getContext().getString(R.string.remove_from_series), ((TextView) menu.getAdapter().getView(1, null, menu)).getText().toString());
        // Clicks the entry at position 1.
        menu.performItemClick(null, 1, 1);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aCourseIsAddedToTheSeriesAndRemovedFromIt() throws Exception {
        LoginActivity login = logIn("wx-series-add", "13800001302");
        String courseId = createCourse("Loose course", null);

        // The course id is passed as an extra, and the started intent is then used to build the
        // real selection screen.
        SelectSeriesActivity.startForCourse(login, 1, courseId, true);
        ActivityController<SelectSeriesActivity> controller = Robolectric.buildActivity(SelectSeriesActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        SelectSeriesActivity select = controller.get();
        // With no series yet the empty state offers to make one; coming back, the new one is listed
        Servers.waitFor(() -> select.findViewById(R.id.tv_empty_btn).isShown());
        select.findViewById(R.id.tv_empty_btn).performClick();
        // The series is made through the API, standing in for whatever the empty-state button
        // opened.
        String seriesId = createSeries("Add series", null);
        // Cycling the lifecycle mimics coming back to the screen, which makes it reload and list
        // the new series.
        controller.pause().stop().restart().start().resume();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recycler_view);
        Servers.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_select_series).performClick();
        select.findViewById(R.id.btnTitleRight).performClick();
        // The screen finishes only after the assignment is saved; the stored course then must
        // carry the series id.
        Servers.waitFor(select::isFinishing);
        assertEquals(seriesId, storedCourse(courseId).series_id);

        SeriesDetailActivity detail = openDetail(seriesId);
        removeFromSeries(courseRow(detail, "Loose course"));
        Servers.waitFor(() -> detail.getString(R.string.remove_success).equals(ShadowToast.getTextOfLatestToast()));
        // Removing a course that began outside the series just clears its series id and shows a
        // success toast, with no extra screen.
        assertNull(storedCourse(courseId).series_id);
        // The presenter's own list is checked as well, so the screen's state and the server agree.
        assertEquals(0, detail.presenter.getCourses().size());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aCourseMadeInTheSeriesLeavesItWithAListingOfItsOwn() throws Exception {
        logIn("wx-series-remove", "13800001303");
        String seriesId = createSeries("Remove series", null);
        String courseId = createCourse("Series course", seriesId);
        // A course created inside a series is stored with course_updown "0" until it is removed.
        assertEquals("0", storedCourse(courseId).course_updown);

        SeriesDetailActivity detail = openDetail(seriesId);
        removeFromSeries(courseRow(detail, "Series course"));
        // Here removal opens a separate screen instead of finishing in place.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RemoveSeriesCourseActivity.class.getName(), next.getComponent().getClassName());
        RemoveSeriesCourseActivity remove = Robolectric.buildActivity(RemoveSeriesCourseActivity.class, next).setup().get();
        remove.findViewById(R.id.btnTitleRight).performClick();
        // Confirming before any classify is picked shows the choose-classify toast and does not
        // finish the screen.
        assertEquals(remove.getString(R.string.choose_classify), ShadowToast.getTextOfLatestToast());
        RecyclerView classifies = (RecyclerView) remove.findViewById(R.id.recycler_view);
        Servers.waitFor(() -> classifies.getChildCount() > 0);
        // Picks the row at index 1 of the classify list.
        classifies.getChildAt(1).findViewById(R.id.tv_classify).performClick();
        remove.findViewById(R.id.btnTitleRight).performClick();
        Servers.waitFor(remove::isFinishing);

        CourseDetailsEntity.CourseDetail course = storedCourse(courseId);
        assertNull(course.series_id);
        // After leaving the series, the course's course_updown changes from "0" to "1" and its
        // series id is cleared.
        assertEquals("1", course.course_updown);
        // The detail screen drops the course asynchronously, so its presenter list is polled.
        Servers.waitFor(() -> detail.presenter.getCourses().isEmpty());
    }

    @Test
    public void aPaidSeriesLeftUnpaidIsNotSubscribed() throws Exception {
        logIn("wx-series-paid-owner", "13800001304");
        String seriesId = createSeries("Paid series", "50");
        logIn("wx-series-paid-student", null);

        SeriesDetailActivity detail = openDetail(seriesId);
        TextView subscribe = (TextView) detail.findViewById(R.id.tv_bottom_left);
        // A paid series shows a subscribe label formatted with its price, here 50f, to a user who
        // has not joined.
        Servers.waitFor(() -> detail.getString(R.string.subscribe_series_format, 50f).equals(subscribe.getText().toString()));
        subscribe.performClick();
        Intent[] pay = new Intent[1];
        Servers.waitFor(() -> (pay[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].getComponent().getClassName());
        // The payment screen is only built and never completed, and the test then expects the
        // cancelled-payment toast on the detail screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup();

        Servers.waitFor(() -> detail.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // After the cancel the presenter is no longer paying, and the server still reports the
        // user as not joined.
        assertFalse(detail.presenter.paying);
        assertFalse(ServiceProvider.getLiveApi().getSeriesDetail(seriesId).blockingFirst().res_data.is_join);
    }

    @Test
    public void aFreeSeriesIsSubscribedWithoutPaying() throws Exception {
        logIn("wx-series-free-owner", "13800001305");
        String seriesId = createSeries("Free series", null);
        logIn("wx-series-free-student", null);

        SeriesDetailActivity detail = openDetail(seriesId);
        TextView subscribe = (TextView) detail.findViewById(R.id.tv_bottom_left);
        Servers.waitFor(() -> detail.getString(R.string.subscribe_series).equals(subscribe.getText().toString()));
        subscribe.performClick();
        // A free series needs no payment: once joined, the same button switches to share, and the
        // server reports is_join true.
        Servers.waitFor(() -> detail.getString(R.string.share).equals(subscribe.getText().toString()));
        assertTrue(ServiceProvider.getLiveApi().getSeriesDetail(seriesId).blockingFirst().res_data.is_join);
    }
}
