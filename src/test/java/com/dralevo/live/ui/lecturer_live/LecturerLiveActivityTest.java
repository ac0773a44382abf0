/*
 * Robolectric tests that drive the lecturer's live room end to end against the local stub servers
 * in Servers. openRoom logs a shop owner in through the login screen, creates a course and its PPT
 * pages through the live API, then launches the room and waits until IM is connected and the
 * course info is loaded. The tests then act on the room's views and check three places: the room's
 * message history (read reflectively from its liveData), what the chat stub stored for the room,
 * and what the API returns. A sent message's m_state goes from 1 while pending to 0 once
 * acknowledged, or to 2 when it fails.
 */
package com.dralevo.live.ui.lecturer_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.params.EditPPTParams;
import com.dralevo.live.stubs.ChatServer;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.AudioPlayerManager;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.LecturerChatView;
import com.talrera.common.xmpp.core.XMPPConnection;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class LecturerLiveActivityTest {

    /**
     * Owns the room's lifecycle so tearDown can close it; enterRoom replaces it each time the room
     * is opened.
     */
    private ActivityController<LecturerLiveActivity> controller;
    private LecturerLiveActivity activity;
    /**
     * Set by openRoom from the API's response; the room id is expected to be "room" plus this id.
     */
    private String courseId;
    private String roomId;

    @After
    public void tearDown() {
        // openRoom sets this property to choose the account the login screen signs in with;
        // clearing it keeps the account from carrying over into the next test.
        System.clearProperty("sharesdk.wechat.account");
        // The timeout test swaps the Rx computation scheduler for a TestScheduler; without this
        // reset, later tests would run on a clock that never advances.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // Null when a test failed before any room was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Logs a shop owner in, creates a course starting at startTime (type "1" has a password) with
     * the given PPT pages, and opens its live room as the app does.
     */
    private void openRoom(String loginId, String phone, String courseType, long startTime, String... pptUrls) throws Exception {
        // The room records audio, so the permission is granted before any activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registers a shop for this account on the stub API; the returned id is used below to tell
        // when login has finished.
        String shopId = Servers.api.openShop(loginId, phone);
        System.setProperty("sharesdk.wechat.account", loginId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        // Login completes asynchronously, so this waits until the cached shop is the one opened
        // above and not one left over from earlier.
        Servers.waitFor(() -> shopId.equals(CommonDataManager.getInstance().getShopInfoCache().getShopId()));
        // The password "1234" is passed only for course type "1"; the new course's id is read from
        // the response map under "course_id".
        courseId = ServiceProvider.getLiveApi().saveCourseDetail("Live " + loginId, String.valueOf(startTime), courseType,
                null, "1".equals(courseType) ? "1234" : null, null, null, null, "1").blockingFirst().res_data.get("course_id");
        // Each URL becomes one page with only image_url set; with no URLs an empty list is posted.
        List<EditPPTParams.PPTParams> ppts = new ArrayList<>();
        for (String url : pptUrls) {
            EditPPTParams.PPTParams ppt = new EditPPTParams.PPTParams();
            ppt.image_url = url;
            ppts.add(ppt);
        }
        ServiceProvider.getLiveApi().updatePptList(courseId, ppts).blockingFirst();
        enterRoom();
        roomId = liveData().getRoomId();
        assertEquals("room" + courseId, roomId);
    }

    /**
     * The default start time is one minute in the past, so the course has already begun and no
     * countdown is shown.
     */
    private void openRoom(String loginId, String phone, String courseType, String... pptUrls) throws Exception {
        openRoom(loginId, phone, courseType, System.currentTimeMillis() - 60000, pptUrls);
    }

    private void enterRoom() throws Exception {
        // The launcher starts the room the way the app does; the Intent it fires is taken from the
        // shadow application and replayed, so the activity receives the same extras.
        ActivityLauncher.startLecturerLive(RuntimeEnvironment.getApplication(), courseId);
        controller = Robolectric.buildActivity(LecturerLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        activity = controller.get();
        String imId = CommonDataManager.getInstance().getUserInfoCache().getImId();
        // Matching the JID prefix on this user's IM id ensures the live connection belongs to this
        // login and not to an earlier one.
        Servers.waitFor(() -> MyApplication.connectedIm && XMPPConnection.getUser() != null
                && XMPPConnection.getUser().getJid().startsWith(imId + "@") && liveData().courseInfo != null);
    }

    private LecturerLiveData liveData() throws Exception {
        // liveData is private, so it is read by reflection; activity must already be set.
        java.lang.reflect.Field field = LecturerLiveActivity.class.getDeclaredField("liveData");
        field.setAccessible(true);
        return (LecturerLiveData) field.get(activity);
    }

    private CourseMessageEntity.ChatMessage lastMessage() throws Exception {
        List<CourseMessageEntity.ChatMessage> list = liveData().getHistoryMessages();
        // Throws if the history is empty.
        return list.get(list.size() - 1);
    }

    private CourseMessageEntity.ChatMessage sendText(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.et_send)).setText(text);
        activity.findViewById(R.id.tv_send_text).performClick();
        // The new message is read right after the tap, which relies on sending adding it to the
        // history synchronously.
        CourseMessageEntity.ChatMessage sent = lastMessage();
        assertEquals(text, sent.message);
        return sent;
    }

    private String lastBody() {
        List<ChatServer.StoredMessage> history = Servers.chat.history(roomId);
        // Returns "" when nothing has been stored, so contains() checks on it simply fail instead
        // of throwing.
        return history.isEmpty() ? "" : history.get(history.size() - 1).body;
    }

    /**
     * Opens the more panel and taps its menu item.
     */
    private void tapMenu(int id) throws Exception {
        activity.findViewById(R.id.iv_more).performClick();
        // The menu items exist only after the panel opens, so the test waits for the item before
        // tapping it.
        Servers.waitFor(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The shown row of the message list that holds the view, or holds a tv_msg with that text.
     */
    private View row(int viewId, String text) {
        // Only laid-out children are searched, so a row that is scrolled out of view yields null;
        // when text is given, the matched view must be a TextView.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(viewId);
            if (view != null && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the record panel and starts recording; the clip will be 6 s long.
     */
    private void startRecording() throws Exception {
        activity.findViewById(R.id.iv_vioce).performClick();
        // The first tap on tv_record starts recording, and the room announces this in the chat
        // with record_state "1".
        activity.findViewById(R.id.tv_record).performClick();
        Servers.waitFor(() -> lastBody().contains("\"record_state\":\"1\""));
        LecturerChatView chatView = (LecturerChatView) activity.findViewById(R.id.view_lecturer_chat);
        // Registering a 6000 ms duration for the recording file's path makes Robolectric's
        // metadata retriever report a 6 s clip.
        ShadowMediaMetadataRetriever.addMetadata(chatView.getAudioFile().getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
    }

    /**
     * Stops recording, sends the clip and waits for its ack.
     */
    private CourseMessageEntity.ChatMessage finishRecording() throws Exception {
        // A second tap stops recording, which the room announces with record_state "0".
        activity.findViewById(R.id.tv_record).performClick();
        Servers.waitFor(() -> lastBody().contains("\"record_state\":\"0\""));
        LecturerChatView chatView = (LecturerChatView) activity.findViewById(R.id.view_lecturer_chat);
        // Stopping leaves the clip in a review state with tv_cancel shown; only then does a third
        // tap on tv_record send it.
        Servers.waitFor(() -> !chatView.isRecording() && activity.findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_record).performClick();
        CourseMessageEntity.ChatMessage sent = lastMessage();
        assertTrue(sent.isLecturerSendAudio());
        // m_state 0 means the chat server has acknowledged the clip.
        Servers.waitFor(() -> sent.m_state == 0);
        return sent;
    }

    @Test
    public void aTextIsSentAndAcknowledged() throws Exception {
        openRoom("wx-live-text", "13800001401", "0");
        CourseMessageEntity.ChatMessage sent = sendText("hello class");
        // State 1 means pending, before the ack arrives; afterwards the row's progress bar is
        // hidden.
        assertEquals(1, sent.m_state);
        Servers.waitFor(() -> sent.m_state == 0);
        assertTrue(lastBody().contains("\"message\":\"hello class\""));
        assertEquals(View.GONE, row(R.id.tv_msg, "hello class").findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void anUnacknowledgedTextFailsAfterFortySecondsAndIsResent() throws Exception {
        openRoom("wx-live-timeout", "13800001402", "0");
        // The timeout runs on the computation scheduler, so the virtual clock has to be installed
        // before the message is sent.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // The connection is lost: the message reaches no server and no ack comes.
        XMPPUtils.logout();
        CourseMessageEntity.ChatMessage sent = sendText("anyone there?");
        int[] seconds = new int[1];
        // Each poll moves the virtual clock forward one second and counts it; a count of at least
        // 40 shows the message was not failed any earlier.
        Servers.waitFor(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            seconds[0]++;
            return sent.m_state == 2;
        });
        assertTrue(seconds[0] >= 40);
        Servers.waitFor(() -> row(R.id.tv_msg, "anyone there?") != null);
        View warn = row(R.id.tv_msg, "anyone there?").findViewById(R.id.iv_warn);
        assertEquals(View.VISIBLE, warn.getVisibility());

        // Reconnects before the retry so the resend can be acknowledged.
        MyApplication.getInstance().loginIm();
        Servers.waitFor(() -> MyApplication.connectedIm);
        warn.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
        // The first choice in the warning menu resends the message; the retry reaches state 0 and
        // the body is stored on the server.
        choices.performItemClick(null, 0, 0);
        Servers.waitFor(() -> sent.m_state == 0);
        assertTrue(lastBody().contains("\"message\":\"anyone there?\""));
    }

    @Test
    public void anImageIsUploadedThenSent() throws Exception {
        openRoom("wx-live-image", "13800001403", "0");
        File image = new File(activity.getCacheDir(), "slide.png");
        // A blank 40x30 PNG in the cache dir stands in for the image the user picks.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
        activity.findViewById(R.id.iv_pic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> selected = new ArrayList<>();
        selected.add(image.getPath());
        // The picker's result lists the chosen paths under "select_result".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        CourseMessageEntity.ChatMessage sent = lastMessage();
        assertEquals(image.getPath(), sent.m_path);
        Servers.waitFor(() -> sent.m_state == 0);
        assertTrue(sent.message_url.startsWith(Servers.api.baseUrl() + "files/images/"));
        // The uploaded URL carries a query string; only the part before '?' is checked against the
        // stored body.
        assertTrue(lastBody().contains(sent.message_url.substring(0, sent.message_url.indexOf('?'))));
    }

    @Test
    public void anAudioClipIsSentWithThePptPagesItWasRecordedOn() throws Exception {
        openRoom("wx-live-audio", "13800001404", "0", "http://127.0.0.1/p1.png", "http://127.0.0.1/p2.png");
        String page1 = liveData().getPptList().get(0).image_id;
        String page2 = liveData().getPptList().get(1).image_id;
        TextView pageIndicator = (TextView) activity.findViewById(R.id.tv_page_position);
        // The indicator reads current page over page count, starting at page 1.
        assertEquals("1/2", pageIndicator.getText().toString());
        startRecording();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/2", pageIndicator.getText().toString());
        CourseMessageEntity.ChatMessage sent = finishRecording();
        String body = lastBody();
        assertTrue(body.contains(sent.message_url));
        // The pages are nested inside the message as an escaped JSON string, hence the escaped
        // quotes; offsets are in milliseconds, and the 6000 for page 2 equals the clip duration
        // registered in startRecording.
        assertTrue(body, body.contains("\\\"image_id\\\":\\\"" + page1 + "\\\",\\\"offset\\\":\\\"0\\\""));
        assertTrue(body, body.contains("\\\"image_id\\\":\\\"" + page2 + "\\\",\\\"offset\\\":\\\"6000\\\""));

        // tv_hide_ppt toggles the PPT view: one tap hides it and the next shows it again.
        activity.findViewById(R.id.tv_hide_ppt).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.view_ppt).getVisibility());
        activity.findViewById(R.id.tv_hide_ppt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_ppt).getVisibility());
    }

    @Test
    public void reopeningTheRoomFetchesTheAudioAndPlaysIt() throws Exception {
        openRoom("wx-live-replay", "13800001408", "0");
        startRecording();
        String imid = finishRecording().message_imid;
        // Closes the room completely so that enterRoom rebuilds it from the server's history.
        controller.pause().stop().destroy();
        enterRoom();
        CourseMessageEntity.ChatMessage[] audio = new CourseMessageEntity.ChatMessage[1];
        // Waits until that audio message is back in the history with m_path set, which means the
        // clip has been downloaded to a local file, and until an audio row is on screen.
        Servers.waitFor(() -> {
            for (CourseMessageEntity.ChatMessage message : liveData().getHistoryMessages()) {
                if (imid.equals(message.message_imid) && message.m_path != null) {
                    audio[0] = message;
                }
            }
            return audio[0] != null && row(R.id.ll_audio, null) != null;
        });
        assertTrue(new File(audio[0].m_path).length() > 0);
        // Gives every data source a 6000 ms duration and no preparation delay, so playback can
        // start in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        row(R.id.ll_audio, null).findViewById(R.id.ll_audio).performClick();
        assertTrue(AudioPlayerManager.getInstance().isPlaying());
        assertEquals(audio[0].m_path, AudioPlayerManager.getInstance().getCurrentFile().getPath());
        // Playing the clip marks it as read locally, and the server then records it as the
        // course's audio position.
        Servers.waitFor(() -> liveData().readAudioIds.contains(imid));
        assertEquals(imid, ServiceProvider.getCourseApi().getAudioPosition(courseId).blockingFirst().message_imid);
    }

    @Test
    public void withoutACourseIdTheRoomCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An Intent with no extras carries no course id, so the room finishes as soon as it is set
        // up.
        controller = Robolectric.buildActivity(LecturerLiveActivity.class, new Intent()).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void beforeTheStartTheRoomCountsDown() throws Exception {
        // Starting 2 h 30 s from now leaves the countdown at "02" hours and "00" minutes for the
        // first 30 s, which allows for the time spent setting up.
        openRoom("wx-live-countdown", "13800001409", "0", System.currentTimeMillis() + 2 * 3600000 + 30000);
        Servers.waitFor(() -> row(R.id.tv_hour, null) != null);
        View head = row(R.id.tv_hour, null);
        assertEquals(View.VISIBLE, head.findViewById(R.id.view_time).getVisibility());
        assertEquals("02", ((TextView) head.findViewById(R.id.tv_hour)).getText().toString());
        assertEquals("00", ((TextView) head.findViewById(R.id.tv_minute)).getText().toString());
    }

    @Test
    public void thePasswordIsChanged() throws Exception {
        // Type "1" creates the course with password "1234", which the test then changes to "4321".
        openRoom("wx-live-password", "13800001405", "1");
        tapMenu(R.id.tv_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("4321");
        dialog.findViewById(R.id.tv_true).performClick();
        // The input dialog closes first; the success alert that follows is read as the latest
        // dialog.
        Servers.waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.edit_pwd_success), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper after the alert is confirmed, so any follow-up work has finished
        // before checking that the room stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("4321", ServiceProvider.getLiveApi().getCourseDetails(courseId).blockingFirst()
                .res_data.course_info.course_password);
    }

    @Test
    public void endingTheCourseClosesTheInput() throws Exception {
        openRoom("wx-live-end", "13800001406", "0");
        tapMenu(R.id.tv_finish_live);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming the end makes the room show the course_ended message once the server has
        // replied.
        Servers.waitFor(() -> activity.getString(R.string.course_ended).equals(dialogMessage()));
        assertFalse(activity.findViewById(R.id.iv_text).isEnabled());
        // Status "2" is what the API reports after the course has ended.
        assertEquals("2", ServiceProvider.getLiveApi().getCourseInfo(courseId).blockingFirst().res_data.live_course_status);
    }

    @Test
    public void aStudentsMessageShowsAmongTheComments() throws Exception {
        openRoom("wx-live-comments", "13800001407", "0");
        // Joins the room on the chat stub as a student, so this message arrives from another
        // member.
        XMPPConnection student = Servers.chatMember("student-1407", roomId);
        Message message = new Message();
        message.setNewsId("s1407");
        message.setTo("group.mk");
        message.setGroupId(roomId);
        // send_type "2" with message_type "1" is the student text that the room lists among the
        // comments rather than in the lecturer's message list.
        message.setBody("{\"msg_type\":\"1\",\"mid\":\"s1407\",\"information\":{\"send_type\":\"2\",\"message_type\":\"1\","
                + "\"message\":\"When is the next class?\",\"creator_id\":\"student-1407\",\"create_time\":1}}");
        student.sendMessage(message);
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.recycler_view_chat);
        Servers.waitFor(() -> comments.getChildCount() == 1);
        assertEquals("When is the next class?",
                ((TextView) comments.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        assertEquals(activity.getString(R.string.comment_count_format, 1),
                ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());
        // Logs the student out so that member does not stay in the room after the test.
        student.logout();
    }
}
