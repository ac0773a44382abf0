package com.talrera.common.utils.log;

import android.util.Log;

/**
 * The library's debug log.
 */
public class ALLog {

    private static final String TAG = "ALLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
