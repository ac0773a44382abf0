// Stand-in for Bugtags (com.bugtags.library.Bugtags, a bug-report service): invoke() keeps a
// report record in memory (time and the screen last resumed) and, once "sent", runs the
// after-sending callback on the main thread. Nothing leaves the device.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Bugtags {
    public static final int BTGInvocationEventNone = 0;

    private static final List<String> reports = new ArrayList<>();
    private static String resumedActivity;
    private static Runnable afterSendingCallback;

    /**
     * The key, application and invocation event are ignored here; the real Bugtags starts its
     * reporting service with them.
     */
    public static void start(String appKey, Application application, int invocationEvent) {
    }

    /**
     * Records a report; the after-sending callback set by then (also right after this call) runs
     * when it is sent.
     */
    public static synchronized void invoke() {
        reports.add(System.currentTimeMillis() + " " + resumedActivity);
        new Handler(Looper.getMainLooper()).post(() -> {
            Runnable callback;
            synchronized (Bugtags.class) {
                callback = afterSendingCallback;
            }
            if (callback != null) callback.run();
        });
    }

    /**
     * The reports taken so far, oldest first.
     */
    public static synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public static synchronized void setAfterSendingCallback(Runnable callback) {
        afterSendingCallback = callback;
    }

    public static synchronized void onResume(Activity activity) {
        resumedActivity = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
