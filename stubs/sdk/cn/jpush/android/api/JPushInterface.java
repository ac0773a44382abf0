// Stand-in for JPush's JPushInterface (cn.jpush.android.api, a push service): its broadcast
// actions and extras, and the calls the app makes, which only keep their state in memory; no
// push arrives.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static String registrationId;
    private static boolean stopped;

    public static synchronized void init(Context context) {
        if (registrationId == null) {
            // A random ID made on the device, unlike JPush, whose server assigns it at
            // registration.
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Ignored here; JPush sends the alias to its server and reports the result through a callback.
     */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * Empty until init.
     */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    public static void clearAllNotifications(Context context) {
    }
}
