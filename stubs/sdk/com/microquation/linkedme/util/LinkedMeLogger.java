// Stand-in for the LinkedME SDK logger (not served): writes to the platform log.
package com.microquation.linkedme.util;

import android.util.Log;

public class LinkedMeLogger {
    private static final String TAG = "LinkedME";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
