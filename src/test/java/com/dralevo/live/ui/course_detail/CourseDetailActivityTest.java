/*
 * Tests the course detail screen from a student's side. A lecturer account publishes a course
 * through the live API, then a second account logs in and the detail screen is opened for that
 * course id. The tests drive the action button for a password course, a wrong password, and a paid
 * course whose WeChat payment is cancelled or completed. They check the next started activity,
 * toasts and the server's is_join flag, and tearDown logs the application out so each test starts
 * signed out.
 */
package com.dralevo.live.ui.course_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    /**
     * The detail screen under test, set by openAsStudent.
     */
    private CourseDetailActivity activity;

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        MyApplication.getInstance().logout();
    }

    /**
     * Logs in with an account that has a shop and forgets the screens the login opened.
     */
    private LoginActivity logIn(String loginId, String phone) throws Exception {
        // The shop is opened on the fake server first, and the account property is set so the
        // login click signs in with that id. The wait ends once the cached shop id matches.
        String shopId = Servers.api.openShop(loginId, phone);
        System.setProperty("sharesdk.wechat.account", loginId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        // Drains every activity the login started, so that a later getNextStartedActivity on login
        // returns only the detail screen's intent.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    /**
     * A lecturer publishes a course starting in an hour; a student then opens its detail screen.
     */
    private void openAsStudent(String name, String type, String fee, String password) throws Exception {
        logIn("wx-detail-lecturer-" + name, "13800001201");
        // The start time is now plus 3600000 ms, one hour ahead, so the course is not live yet and
        // the countdown shows. Type, fee and password come from the caller.
        String courseId = ServiceProvider.getLiveApi().saveCourseDetail("Detail " + name,
                String.valueOf(System.currentTimeMillis() + 3600000), type, fee, password, null, "1", null, "1")
                .blockingFirst().res_data.get("course_id");
        LoginActivity login = logIn("wx-detail-student-" + name, "13800001202");
        ActivityLauncher.startCourseDetail(login, courseId, "");
        // The student's login screen serves as the launcher, so its next started intent carries
        // the course id into the built screen. Waiting for the title ensures the details have
        // loaded.
        activity = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_course_title);
        Servers.waitFor(() -> ("Detail " + name).contentEquals(title.getText()));
    }

    private TextView actionButton() {
        return (TextView) activity.findViewById(R.id.tv_course_to_live_room);
    }

    private void enterPassword(String password) {
        // A password course's button opens the code dialog. Setting the code text is expected to
        // submit it, and the tests click nothing further.
        actionButton().performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.icv_code)).setText(password);
    }

    @Test
    public void aStudentJoinsAPasswordCourseAndEntersTheLiveRoom() throws Exception {
        openAsStudent("password", "1", null, "1234");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_view).getVisibility());
        assertEquals(activity.getString(R.string.input_password), actionButton().getText().toString());
        enterPassword("1234");
        // A one-slot array lets the lambda store the intent it polls for, since locals captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LecturerLiveActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(activity.getString(R.string.join_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOut() throws Exception {
        openAsStudent("wrong", "1", null, "1234");
        enterPassword("9999");
        Servers.waitFor(() -> "课程密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnpaidCourseIsNotEntered() throws Exception {
        // Type "2" with fee "10" makes a paid course whose button shows the fee. With no pay
        // result set, the payment screen must report a cancel and leave is_join false.
        openAsStudent("paid", "2", "10", null);
        assertTrue(actionButton().getText().toString().contains("10"));
        actionButton().performClick();
        Intent[] next = new Intent[1];
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup();
        Servers.waitFor(() -> activity.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ServiceProvider.getLiveApi().getCourseDetails(activity.getIntent().getStringExtra("course_id"))
                .blockingFirst().res_data.is_join);
    }

    @Test
    public void aPaidCourseIsEnteredAndJoined() throws Exception {
        openAsStudent("bought", "2", "10", null);
        // The pay result is set to 0 before the click. The bill is then marked paid on the fake
        // server by its prepay id before WXPayEntryActivity runs, after which the live room must
        // open and is_join must be true.
        WXAPIFactory.setNextPayResultForTests(0);
        actionButton().performClick();
        Intent[] next = new Intent[1];
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(Servers.api.payBill(WXPayEntryActivity.prepayId));
        Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup();
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LecturerLiveActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(ServiceProvider.getLiveApi().getCourseDetails(activity.getIntent().getStringExtra("course_id"))
                .blockingFirst().res_data.is_join);
    }
}
