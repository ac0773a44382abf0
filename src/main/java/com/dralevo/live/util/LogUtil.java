/*
 * Thin wrappers over android.util.Log at debug, info, warn and error levels; the one-argument
 * forms log under the fixed tag "live". toast shows the message through ToastUtil with the
 * application context, so it can be called where no activity is held.
 */
package com.dralevo.live.util;

import android.util.Log;

import com.dralevo.live.MyApplication;
import com.talrera.common.utils.app.ToastUtil;

/**
 * Logging through android.util.Log, plus a short toast for messages meant for the user.
 */
public class LogUtil {

    /**
     * Tag used by log(String) and info.
     */
    private static final String TAG = "live";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void toast(String msg) {
        ToastUtil.showToast(MyApplication.getInstance(), msg);
    }
}
