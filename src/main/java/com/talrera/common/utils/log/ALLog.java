package com.talrera.common.utils.log;

import android.util.Log;

/**
 * The library's debug and error log.
 */
public class ALLog {

    /**
     * All library messages share this one tag, so they can be filtered together.
     */
    private static final String TAG = "ALLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
