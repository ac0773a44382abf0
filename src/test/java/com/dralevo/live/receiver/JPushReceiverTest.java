/*
 * Drives the JPush receiver under Robolectric. Each check broadcasts a notification-opened intent
 * whose extra JSON carries a message type, runs the main looper, and reads the next activity the
 * application started. Types 1 to 6, 10 and 12 must open the lecturer live room with the course
 * and chat room ids. Types 7, 11 and 13 must open the course detail screen, and any other type
 * must open nothing.
 */
package com.dralevo.live.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dralevo.live.ui.course_detail.CourseDetailActivity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    /**
     * The JSON is built from msgType so each id differs per type: "3" gives course_id "c3" and
     * im_course_id "room3". Idling the main looper delivers the broadcast before the started
     * activity is read, and that read is null when nothing was started.
     */
    private Intent open(String msgType) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"course_id\":\"c" + msgType + "\",\"msg_type\":\"" + msgType + "\",\"im_course_id\":\"room" + msgType + "\"}"));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationOpensTheLiveRoomOrTheCourseByItsMsgType() {
        for (String type : new String[]{"1", "2", "3", "4", "5", "6", "10", "12"}) {
            Intent intent = open(type);
            assertEquals(LecturerLiveActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("c" + type, intent.getStringExtra("course_id"));
            // The receiver's intent is expected to carry the JSON's im_course_id under the key
            // m_course_id.
            assertEquals("room" + type, intent.getStringExtra("m_course_id"));
        }
        for (String type : new String[]{"7", "11", "13"}) {
            Intent intent = open(type);
            assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("c" + type, intent.getStringExtra("course_id"));
        }
    }

    @Test
    public void aNotificationOfAnotherMsgTypeOpensNothing() {
        assertNull(open("8"));
        assertNull(open("14"));
        assertNull(open("news"));
    }
}
