/*
 * Robolectric tests of course release. Each test logs in an account with a shop through the login
 * screen and drops the screens that login started, so the next started activity is one the test
 * opens. One test picks the second category, changes the start time on the wheel picker, releases
 * and checks the created course on the server; another checks when the release button is enabled;
 * the last moves the server clock past the chosen time and expects a refusal. tearDown logs out
 * and resets the server time so tests do not affect each other.
 */
package com.dralevo.live.ui.release_course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.ui.course_detail.CourseDetailActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.MyWheelTimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCourseActivityTest {

    /**
     * The release screen under test, set by openRelease or by the test itself.
     */
    private ReleaseCourseActivity activity;

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        // Logging out and resetting the server time to now undoes what a test changed in the
        // shared app state.
        MyApplication.getInstance().logout();
        CommonDataManager.getInstance().setServerTime(System.currentTimeMillis());
    }

    /**
     * Logs in with an account that has a shop and forgets the screens the login opened.
     */
    private LoginActivity logIn(String loginId, String phone) throws Exception {
        String shopId = Servers.api.openShop(loginId, phone);
        System.setProperty("sharesdk.wechat.account", loginId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        // The login is done once the cached shop id matches the shop just opened.
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        // Empties the queue of started screens so the next intent read is one the test launches
        // itself.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    private void openRelease(String loginId, String phone) throws Exception {
        LoginActivity login = logIn(loginId, phone);
        // The release screen is opened with category id "1", skipping the category chooser.
        ActivityLauncher.startReleaseCourse(login, "1");
        activity = Robolectric.buildActivity(ReleaseCourseActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aCourseIsCreatedInTheChosenCategoryAtThePickedTime() throws Exception {
        LoginActivity login = logIn("wx-release-course", "13800001211");
        // The category chooser is opened by its page title, as ActivityLauncher.startPage takes
        // it.
        ActivityLauncher.startPage(login, "选择课程分类");
        ClassifyChooseActivity choose = Robolectric.buildActivity(ClassifyChooseActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        RecyclerView classifies = (RecyclerView) choose.findViewById(R.id.recycler_view_chat);
        Servers.waitFor(() -> classifies.getAdapter().getItemCount() > 0);
        // 100 ms of looper time lets the list lay out its rows before a child is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second row is clicked, so the release screen is expected to get SHARE_ID "2".
        classifies.getChildAt(1).findViewById(R.id.tv_classify).performClick();
        choose.findViewById(R.id.tv_next_step).performClick();
        Intent release = shadowOf(choose).getNextStartedActivity();
        assertEquals("2", release.getStringExtra("SHARE_ID"));
        activity = Robolectric.buildActivity(ReleaseCourseActivity.class, release).setup().get();

        ((EditText) activity.findViewById(R.id.et_title)).setText("Created course");
        TextView startTime = (TextView) activity.findViewById(R.id.tv_start_time);
        String proposed = startTime.getText().toString();
        activity.findViewById(R.id.rl_course_data).performClick();
        // Servers.find searches the time dialog's view tree for the wheel picker.
        MyWheelTimePicker hours = Servers.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MyWheelTimePicker.class);
        // Moving the wheel to item 1 must change the proposed time.
        hours.setSelectedItemPosition(1);
        // the confirm text sits above the row of wheels
        ((ViewGroup) hours.getParent().getParent()).getChildAt(0).performClick();
        // The shown start time must change once the choice is confirmed.
        assertNotEquals(proposed, startTime.getText().toString());

        activity.findViewById(R.id.tv_release_course).performClick();
        Intent[] next = new Intent[1];
        // Release finishes asynchronously and then opens the course detail screen.
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CourseDetailActivity.class.getName(), next[0].getComponent().getClassName());
        CourseDetailsEntity.CourseDetail course = ServiceProvider.getLiveApi()
                .getCourseDetails(next[0].getStringExtra("course_id")).blockingFirst().res_data.course_info;
        assertEquals("Created course", course.course_title);
        // The time on the server, formatted with the app's year format, must equal the time the
        // screen showed.
        assertEquals(startTime.getText().toString(),
                TimeUtils.formatTime(course.live_start_time, activity.getString(R.string.year_time_format)));
    }

    @Test
    public void theReleaseButtonNeedsATitleAFourDigitPasswordAndAFeeInRange() throws Exception {
        openRelease("wx-release-rules", "13800001212");
        View release = activity.findViewById(R.id.tv_release_course);
        // With an empty title, the button starts disabled.
        assertFalse(release.isEnabled());
        ((EditText) activity.findViewById(R.id.et_title)).setText("Rules");
        assertTrue(release.isEnabled());

        activity.findViewById(R.id.tv_private_course).performClick();
        EditText password = (EditText) activity.findViewById(R.id.et_course_psw);
        // A private course needs a four-digit password: three digits disable the button, four
        // enable it.
        password.setText("123");
        assertFalse(release.isEnabled());
        password.setText("1234");
        assertTrue(release.isEnabled());

        activity.findViewById(R.id.tv_price_course).performClick();
        EditText fee = (EditText) activity.findViewById(R.id.et_course_price);
        // A paid course needs a fee from 1 to 99999 here: 100000 and 0 disable the button, 99999
        // enables it.
        fee.setText("100000");
        assertFalse(release.isEnabled());
        fee.setText("0");
        assertFalse(release.isEnabled());
        fee.setText("99999");
        assertTrue(release.isEnabled());
    }

    @Test
    public void aStartTimeThatHasPassedIsRefused() throws Exception {
        openRelease("wx-release-late", "13800001213");
        ((EditText) activity.findViewById(R.id.et_title)).setText("Too late");
        // Moving the server clock an hour ahead makes the proposed start time lie in the past.
        CommonDataManager.getInstance().setServerTime(System.currentTimeMillis() + 3600000);
        activity.findViewById(R.id.tv_release_course).performClick();
        assertEquals(activity.getString(R.string.choose_correct_time), ShadowToast.getTextOfLatestToast());
        // After the refusal the button stays enabled, so another time can be picked and sent.
        assertTrue(activity.findViewById(R.id.tv_release_course).isEnabled());
    }
}
