/*
 * Drives the lecturer's discussion screen end to end against the test servers. openDiscussion logs
 * a lecturer in through the login screen, creates a course and joins a student whose own
 * XMPPConnection sends questions. It then connects the app's chat session and reaches the
 * discussion screen through the live room. Everything the student's connection receives lands in
 * studentInbox, which tests count to see what the chat server delivered, the student's own
 * questions included. Each test acts on the first row and waits for the screen and the inbox to
 * change.
 */
package com.dralevo.live.ui.lecturer_interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.utils.XMPPUtils;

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
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LecturerInteractActivityTest {

    /**
     * Kept so tearDown can destroy the activities newest first, with the discussion going before
     * the room and the room before login.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Written by the student's message listener and read by waitFor conditions, hence a
     * copy-on-write list.
     */
    private final List<Message> studentInbox = new CopyOnWriteArrayList<>();
    private XMPPConnection student;
    private String courseId;
    private String studentId;

    @After
    public void tearDown() {
        // Cleared so the next test's login does not pick up this account.
        System.clearProperty("sharesdk.wechat.account");
        if (student != null) {
            student.logout();
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * A lecturer's course whose student has asked the given number of questions, and the lecturer's
     * discussion screen opened from the live room.
     */
    private LecturerInteractActivity openDiscussion(String name, String phone, int questions) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String shopId = Servers.api.openShop("wx-" + name, phone);
        System.setProperty("sharesdk.wechat.account", "wx-" + name);
        open(LoginActivity.class, null).findViewById(R.id.tv_login).performClick();
        // The shop id reaching the cache is the sign that the login screen's sign-in finished.
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        // The course start is 86400000 ms, one day, after now.
        courseId = ServiceProvider.getLiveApi().saveCourseDetail(name, String.valueOf(System.currentTimeMillis() + 86400000L),
                "0", "0", null, null, "1", null, "1").blockingFirst().res_data.get("course_id");

        studentId = Servers.api.joinCourse("wx-" + name + "-student", courseId);
        // The account must exist on the chat server before the student's connection logs in.
        Servers.chat.registerAccount(studentId, "pw");
        student = new XMPPConnection(null);
        student.addMessageListener(studentInbox::add);
        login(student, studentId, "pw");
        for (int i = 0; i < questions; i++) {
            student.sendMessage(studentMessage("q" + i + "-" + name, "3", "why?"));
        }
        // The count after sending relies on each question coming back to the student, so this
        // waits until all have gone through the server.
        Servers.waitFor(() -> studentInbox.size() == questions);

        String lecturerId = CommonDataManager.getInstance().getUserInfoCache().getUserId();
        MyApplication.getInstance().loginIm();
        // The static user is also set by the student's connection, so only a jid that starts with
        // the lecturer's id shows that the app's own session is the one that connected.
        Servers.waitFor(() -> MyApplication.connectedIm && XMPPConnection.getUser() != null && XMPPConnection.getUser().getJid().startsWith(lecturerId + "@"));

        // Earlier starts, such as the home screen after login, are cleared so the next started
        // activity is the live room.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityLauncher.startLecturerLive(RuntimeEnvironment.getApplication(), courseId);
        LecturerLiveActivity room = open(LecturerLiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView preview = (RecyclerView) room.findViewById(R.id.recycler_view_chat);
        // The room checks the record permission 500 ms after it opens: wait, so that the check runs
        // while this test has granted it, not in the next test.
        long checked = System.currentTimeMillis() + 600;
        // The preview shows at most three rows: one question gives 1, twenty-one give 3.
        Servers.waitFor(() -> preview.getChildCount() == Math.min(questions, 3) && System.currentTimeMillis() > checked);
        room.findViewById(R.id.tv_talk).performClick();
        LecturerInteractActivity discussion = open(LecturerInteractActivity.class, shadowOf(room).getNextStartedActivity());
        Servers.waitFor(() -> row(discussion) != null);
        return discussion;
    }

    private static void login(XMPPConnection connection, String uid, String password) throws Exception {
        boolean[] done = new boolean[1];
        connection.login(uid, password, UserAuthentication.LoginType.uid, new XMPPUtils.OnXMPPLoginListener() {
            @Override
            public void onSuccess(User user) {
                done[0] = true;
            }

            @Override
            public void OnError(XMPPException e) {
                throw new AssertionError(e);
            }
        });
        Servers.waitFor(() -> done[0]);
    }

    /**
     * The news id doubles as mid and message_imid in the body, so each test can tell its messages
     * apart by name.
     */
    private Message studentMessage(String id, String sendType, String text) {
        Message message = new Message();
        message.setNewsId(id);
        message.setType(Message.Type.chat);
        message.setFrom(studentId + "@mk");
        message.setTo("group.mk");
        message.setGroupId("room" + courseId);
        message.setBody("{\"msg_type\":\"1\",\"mid\":\"" + id + "\",\"information\":{\"creator_id\":\"" + studentId
                + "\",\"creator_nick_name\":\"Ann\",\"course_id\":\"" + courseId + "\",\"message\":\"" + text
                + "\",\"send_type\":\"" + sendType + "\",\"message_type\":\"1\",\"message_imid\":\"" + id
                + "\",\"create_time\":" + System.currentTimeMillis() + "}}");
        return message;
    }

    private static View row(LecturerInteractActivity discussion) {
        RecyclerView list = (RecyclerView) discussion.findViewById(R.id.recycler_view);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with no meta state, enough to press or release the
        // record view.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aRecordedAnswerMarksTheQuestionReplied() throws Exception {
        LecturerInteractActivity discussion = openDiscussion("interact-answer", "13815000001", 1);
        assertEquals("why?", text(row(discussion), R.id.tv_content));

        assertTrue(row(discussion).findViewById(R.id.tv_response).isShown());
        row(discussion).findViewById(R.id.tv_response).performClick();
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.audioRecordTextView);
        touch(record, MotionEvent.ACTION_DOWN);
        // The record view is held for 1500 ms of wall time while the main looper keeps running,
        // then released.
        long end = System.currentTimeMillis() + 1500;
        Servers.waitFor(() -> System.currentTimeMillis() > end);
        touch(record, MotionEvent.ACTION_UP);

        Servers.waitFor(() -> discussion.getString(R.string.replied).equals(text(row(discussion), R.id.tv_response)));
        // The answer reaches the student as a second message, and its body carries send_type 1.
        Servers.waitFor(() -> studentInbox.size() == 2);
        assertTrue(studentInbox.get(1).getBody().contains("\"send_type\":\"1\""));
    }

    @Test
    public void aBannedStudentsMessagesAreRefusedUntilTheUnban() throws Exception {
        LecturerInteractActivity discussion = openDiscussion("interact-ban", "13815000002", 1);

        assertTrue(row(discussion).findViewById(R.id.tv_ban).isShown());
        row(discussion).findViewById(R.id.tv_ban).performClick();
        Servers.waitFor(() -> discussion.getString(R.string.baned).equals(text(row(discussion), R.id.tv_ban)));
        assertEquals(discussion.getString(R.string.set_ban_success), ShadowToast.getTextOfLatestToast());
        // The ban itself delivers a second message to the student before the refused send is
        // tried.
        Servers.waitFor(() -> studentInbox.size() == 2);
        student.sendMessage(studentMessage("q2-interact-ban", "2", "hello?"));
        Servers.waitFor(() -> studentInbox.size() == 3);
        assertEquals(Message.Type.error, studentInbox.get(2).getType());
        // The refused message is not stored, so the room history still holds 2 entries.
        assertEquals(2, Servers.chat.history("room" + courseId).size());

        row(discussion).findViewById(R.id.tv_ban).performClick();
        Servers.waitFor(() -> discussion.getString(R.string.ban).equals(text(row(discussion), R.id.tv_ban)));
        student.sendMessage(studentMessage("q3-interact-ban", "2", "hello again"));
        Servers.waitFor(() -> "hello again".equals(text(row(discussion), R.id.tv_content)));
        // After the unban the new message shows as the first row, and the list holds the two
        // questions.
        assertEquals(2, ((RecyclerView) discussion.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadOfOlderQuestionsDropsTheLoadingRowAndSaysSo() throws Exception {
        LecturerInteractActivity discussion = openDiscussion("interact-older", "13815000003", 21);
        RecyclerView list = (RecyclerView) discussion.findViewById(R.id.recycler_view);
        assertEquals(21, list.getAdapter().getItemCount());

        // Makes the API fail that path until release, which runs in finally so later tests are not
        // affected.
        Servers.api.fail("/messages");
        try {
            list.scrollToPosition(20);
            // Scrolling to the last row asks for older questions. The count settling at 20 is what
            // the test takes as the loading row being dropped after the failure.
            Servers.waitFor(() -> list.getAdapter().getItemCount() == 20);
        } finally {
            Servers.api.release();
        }
        assertEquals(discussion.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
