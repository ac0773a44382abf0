/*
 * Tests a lecturer's course edit screen. openEdit signs in with a shop, creates a free course
 * through the live API starting after a given delay, and opens the edit screen for it. Each test
 * edits through the UI (start time, title, intro, or ending a live course), then reads the course
 * back from the server with stored() to check the change. tearDown clears the login property and
 * logs out.
 */
package com.dralevo.live.ui.course_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.ui.modify.CourseIntroEditActivity;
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

@RunWith(RobolectricTestRunner.class)
public class CourseEditActivityTest {

    private CourseEditActivity activity;
    /**
     * The id of the course openEdit created, read by stored().
     */
    private String courseId;

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        MyApplication.getInstance().logout();
    }

    /**
     * Logs in with an account that has a shop, creates a course that starts after the given delay,
     * and opens its edit screen.
     */
    private void openEdit(String loginId, String phone, long startDelay) throws Exception {
        String shopId = Servers.api.openShop(loginId, phone);
        System.setProperty("sharesdk.wechat.account", loginId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        // Empties the login screen's started activities, so the next one read is the edit screen's
        // intent.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        courseId = ServiceProvider.getLiveApi().saveCourseDetail("Edit " + loginId,
                String.valueOf(System.currentTimeMillis() + startDelay), "0", null, null, null, "1", null, "1")
                .blockingFirst().res_data.get("course_id");
        ActivityLauncher.startCourseEdit(login, courseId);
        activity = Robolectric.buildActivity(CourseEditActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_course_title);
        // Seeing the title confirms the course details have loaded.
        Servers.waitFor(() -> ("Edit " + loginId).contentEquals(title.getText()));
    }

    private CourseDetailsEntity.CourseDetail stored() {
        // Fetches the course from the server with a blocking call, so assertions check what was
        // saved rather than what the screen shows.
        return ServiceProvider.getLiveApi().getCourseDetails(courseId).blockingFirst().res_data.course_info;
    }

    @Test
    public void theTitleAndStartTimeAreSaved() throws Exception {
        openEdit("wx-edit-course", "13800001221", 2 * 3600000);
        TextView time = (TextView) activity.findViewById(R.id.tv_course_time);
        String before = time.getText().toString();
        activity.findViewById(R.id.ll_course_time).performClick();
        MyWheelTimePicker hours = Servers.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MyWheelTimePicker.class);
        // The hour wheel must not offer 24. Picking position 1 changes the time, and the new label
        // must equal the stored start time formatted with year_time_format.
        assertFalse(hours.getData().contains(24));
        hours.setSelectedItemPosition(1);
        // the confirm text sits above the row of wheels
        ((ViewGroup) hours.getParent().getParent()).getChildAt(0).performClick();
        String format = activity.getString(R.string.year_time_format);
        Servers.waitFor(() -> !before.contentEquals(time.getText())
                && time.getText().toString().equals(TimeUtils.formatTime(stored().live_start_time, format)));

        activity.findViewById(R.id.ll_course_title).performClick();
        // The title screen is built from the intent the edit screen started. After release, both
        // the label and the server copy must show the new title.
        CourseTitleActivity titleScreen = Robolectric.buildActivity(CourseTitleActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) titleScreen.findViewById(R.id.et_title)).setText("Renamed course");
        titleScreen.findViewById(R.id.btn_release).performClick();
        TextView title = (TextView) activity.findViewById(R.id.tv_course_title);
        Servers.waitFor(() -> "Renamed course".contentEquals(title.getText()));
        assertEquals("Renamed course", stored().course_title);
    }

    @Test
    public void theIntroIsSaved() throws Exception {
        openEdit("wx-edit-intro", "13800001222", 2 * 3600000);
        activity.findViewById(R.id.ll_course_remark).performClick();
        CourseIntroEditActivity intro = Robolectric.buildActivity(CourseIntroEditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) intro.findViewById(R.id.et_intro_edit_head)).setText("What we will learn");
        intro.findViewById(R.id.btnTitleRight).performClick();
        Servers.waitFor(intro::isFinishing);
        // The intro is stored as a JSON list of blocks, here one text block of type "0", while the
        // edit screen's remark label is expected to stay empty.
        assertEquals("[{\"content\":\"What we will learn\",\"type\":\"0\"}]", stored().course_remark);
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_course_remark)).getText().toString());
    }

    @Test
    public void aLiveCourseIsEnded() throws Exception {
        openEdit("wx-edit-end", "13800001223", -60000);
        // A course that began a minute ago shows the end button. Confirming the dialog must hide
        // it, show the course_ended toast and leave the server status at "2".
        View end = activity.findViewById(R.id.tv_course_delete);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servers.waitFor(() -> end.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.course_ended), ShadowToast.getTextOfLatestToast());
        assertEquals("2", stored().live_course_status);
    }
}
