/*
 * Robolectric tests of the student list that a lecturer opens from a live room: setting a student
 * as a guest and banning them. openStudents logs the lecturer in, connects IM, creates a course a
 * day ahead with one enrolled student, then opens the list through ActivityLauncher and waits
 * until the student's row is shown. Every activity is built through open, so tearDown can destroy
 * them all in reverse order of creation. Bans go through the chat server, and the row changes only
 * on the server's reply.
 */
package com.dralevo.live.ui.live_number;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.packet.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveNumberActivityTest {

    /**
     * Activities in the order they were created; tearDown closes them last-first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private String courseId;

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    /**
     * Builds and sets up an activity and records its controller so tearDown can close it; a null
     * Intent is used for the login screen.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The student list of a lecturer's course with one student, opened as the live room opens it.
     */
    private LiveNumberActivity openStudents(String name, String phone) throws Exception {
        String shopId = Servers.api.openShop("wx-" + name, phone);
        System.setProperty("sharesdk.wechat.account", "wx-" + name);
        // The login screen reads the account name from the property set just above.
        open(LoginActivity.class, null).findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        String lecturerId = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        // No live room is open here, so IM is logged in directly; the wait checks that the
        // connection is for this lecturer's user id.
        MyApplication.getInstance().loginIm();
        Servers.waitFor(() -> MyApplication.connectedIm && XMPPConnection.getUser() != null && XMPPConnection.getUser().getJid().startsWith(lecturerId + "@"));
        courseId = ServiceProvider.getLiveApi().saveCourseDetail(name, String.valueOf(System.currentTimeMillis() + 86400000L),
                "0", "0", null, null, "1", null, "1").blockingFirst().res_data.get("course_id");
        // Enrolls a single student, named after the course with "-student" added, which is the
        // nick name the row is expected to show.
        Servers.api.joinCourse("wx-" + name + "-student", courseId);

        // Clears activities that were started earlier, such as by the login, so the next started
        // activity is the one launched below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityLauncher.startLiveNumber(RuntimeEnvironment.getApplication(), courseId, "room" + courseId, "1", true);
        LiveNumberActivity students = open(LiveNumberActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Servers.waitFor(() -> row(students) != null);
        return students;
    }

    /**
     * Returns the first laid-out row, or null while the list is empty; with one enrolled student,
     * that row is always the student's.
     */
    private static View row(LiveNumberActivity students) {
        RecyclerView list = (RecyclerView) students.findViewById(R.id.recycler_view);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aStudentMadeAGuestLosesTheBanButton() throws Exception {
        LiveNumberActivity students = openStudents("students-guest", "13815000011");
        assertEquals("wx-students-guest-student", text(row(students), R.id.tv_nick_name));

        row(students).findViewById(R.id.tv_guest).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the change, the guest button offers to remove the guest, and the ban button is
        // hidden.
        Servers.waitFor(() -> students.getString(R.string.delete_guest).equals(text(row(students), R.id.tv_guest)));
        assertEquals(View.GONE, row(students).findViewById(R.id.tv_ban).getVisibility());
    }

    @Test
    public void aBanTakesEffectOnTheChatServersAckAndBarsMakingAGuest() throws Exception {
        LiveNumberActivity students = openStudents("students-ban", "13815000012");

        row(students).findViewById(R.id.tv_ban).performClick();
        // Immediately after the tap the label still reads "ban"; it switches to "un_ban" only once
        // the chat server acknowledges the ban.
        assertEquals(students.getString(R.string.ban), text(row(students), R.id.tv_ban));
        Servers.waitFor(() -> students.getString(R.string.un_ban).equals(text(row(students), R.id.tv_ban)));

        // A banned student cannot be made a guest: the tap shows a dialog asking to lift the ban
        // first, and the guest label stays unchanged.
        row(students).findViewById(R.id.tv_guest).performClick();
        assertEquals(students.getString(R.string.set_un_ban_first),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(students.getString(R.string.set_guest), text(row(students), R.id.tv_guest));
    }

    @Test
    public void aBanTheChatServerRefusesLeavesTheRowUnbanned() throws Exception {
        LiveNumberActivity students = openStudents("students-refused", "13815000013");
        // Another member of the room bans the lecturer, so the chat server refuses the lecturer's bans
        XMPPConnection guard = Servers.chatMember("guard-13815000013", "room" + courseId);
        String lecturerImId = CommonDataManager.getInstance().getUserInfoCache().getImId();
        Message ban = new Message();
        ban.setNewsId("guard-ban");
        ban.setTo("group.mk");
        ban.setGroupId("room" + courseId);
        // msg_type "2" with ban_status "1" bans the user named by user_id, here the lecturer's IM
        // id.
        ban.setBody("{\"msg_type\":\"2\",\"information\":{\"user_id\":\"" + lecturerImId + "\",\"ban_status\":\"1\"}}");
        guard.sendMessage(ban);
        // Waits until the chat stub has stored the ban, so it is in effect before the lecturer
        // tries to ban anyone.
        Servers.waitFor(() -> Servers.chat.history("room" + courseId).size() == 1);

        row(students).findViewById(R.id.tv_ban).performClick();
        Servers.waitFor(() -> students.getString(R.string.set_ban_fail).equals(ShadowToast.getTextOfLatestToast()));
        // With the ban refused, the app shows a failure toast and the row keeps its "ban" label.
        assertEquals(students.getString(R.string.ban), text(row(students), R.id.tv_ban));
        // Logs the guard out so that member does not stay in the room after the test.
        guard.logout();
    }
}
