/*
 * Handles JPush broadcasts, mostly by logging them; only a tapped notification leads to action.
 * For that case it logs every extra, parses the JSON payload in EXTRA_EXTRA to pull out the course
 * id, room id, IM course id and numeric message type, then uses the message type to open either
 * the lecturer live screen or the course detail screen. The types that match no case, and any
 * payload that fails to parse, open nothing. The bundle dump helper is used only for logging.
 */
package com.dralevo.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dralevo.live.ui.course_detail.CourseDetailActivity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.util.LogUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once here and shared by the opened-notification and rich-push branches below.
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.debug("JPushReceiver", "消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtil.debug("JPushReceiver", " 接收到通知 ");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.debug("JPushReceiver", "打开notification");
            dumpBundle(bundle);
            String course_id = null;
            String room_id = null;
            String m_course_id = null;
            // -1 matches no case in the switch below, so a missing or unparsable msg_type opens
            // nothing.
            int msg_type = -1;
            try {
                // If the payload is not valid JSON, the JSONException skips the whole loop and all
                // four values keep their defaults, so no screen is started.
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                Iterator<String> it = json.keys();

                // Each key is checked against all four names, so the order of keys in the payload
                // does not matter.
                while (it.hasNext()) {
                    String key = it.next();
                    if ("course_id".equals(key)) {
                        course_id = json.optString(key);
                    }
                    if ("msg_type".equals(key)) {
                        // A non-numeric msg_type leaves msg_type at -1.
                        try {
                            // optString turns both a JSON number 3 and a string "3" into "3", so
                            // either form parses to 3.
                            msg_type = Integer.parseInt(json.optString(key));
                        } catch (NumberFormatException nfe) {
                            msg_type = -1;
                        }
                    }
                    if ("room_id".equals(key)) {
                        room_id = json.optString(key);
                    }

                    if ("im_course_id".equals(key)) {
                        // The value read under the key im_course_id is passed on under the extra
                        // name m_course_id.
                        m_course_id = json.optString(key);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
            LogUtil.debug("JPushReceiver", " course_id=>" + course_id + " room_id=>" + room_id);
            LogUtil.debug("JPushReceiver", " im_course_id=>" + m_course_id + " msg_type=>" + msg_type);

            Intent toIntent;
            // Types 1 to 6, 10 and 12 go to the live screen, 7, 11 and 13 go to course detail, and
            // 8, 9 and anything else do nothing.
            switch (msg_type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                case 12:
                    toIntent = new Intent(context, LecturerLiveActivity.class);
                    // Either id may still be null if its key was absent from the payload; the
                    // extras are put anyway.
                    toIntent.putExtra("m_course_id", m_course_id);
                    toIntent.putExtra("course_id", course_id);
                    // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // required to start one; CLEAR_TOP removes activities stacked above an
                    // existing instance of the target.
                    toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(toIntent);
                    break;

                case 7:
                case 11:
                case 13:
                    // The course detail screen gets only course_id; room and IM ids are not
                    // passed.
                    toIntent = new Intent(context, CourseDetailActivity.class);
                    toIntent.putExtra("course_id", course_id);
                    toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(toIntent);
                    break;
                case 8:
                    break;
                case 9:
                    break;
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtil.debug("JPushReceiver", " 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the broadcast has no connection extra.
            boolean isConnected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.debug("JPushReceiver", "极光推送连接状态===>" + isConnected);
        }
    }

    // 打印所有的 intent extra 数据
    private static String dumpBundle(Bundle bundle) {

        // Builds one line per extra, and for the JSON payload one line per JSON key, e.g. key
        // EXTRA_EXTRA with value [course_id - 42].
        StringBuilder ss = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is an int and the connection flag a boolean, so they need typed
            // getters; getString on those keys would yield null.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {

                ss.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                ss.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or absent payload is logged and skipped, and the remaining keys are
                // still dumped.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    LogUtil.warn("JPushReceiver", "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String myKey = it.next();
                        ss.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                    }
                } catch (JSONException e) {
                    // A parse failure is logged and the loop moves on to the next bundle key.
                    LogUtil.error("JPushReceiver", "获取Bundle数据异常");
                }
            } else {
                ss.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        LogUtil.debug("JPushReceiver", "=============bundle里面的数据==>" + ss.toString());
        return ss.toString();
    }
}
