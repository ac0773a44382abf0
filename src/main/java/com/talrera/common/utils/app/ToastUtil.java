package com.talrera.common.utils.app;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string or a string resource.
 */
public class ToastUtil {

    public static void showToast(Context context, String text) {
        // The application context keeps the toast from holding on to the caller's activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId must name a string resource.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
