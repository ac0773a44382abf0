/*
 * Converts dp and sp sizes to pixels from the context's display metrics, finds the status bar
 * height and tints the status bar. Conversions add 0.5 before truncating to int, which rounds
 * positive sizes to the nearest pixel.
 */
package com.dralevo.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 显示相关工具类
 */
public class DisplayUtils {

    /**
     * 获取显示度量信息
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }

    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity so the user's font-size setting is included; for example 14sp at
        // scaledDensity 3.0 gives 42.5, truncated to 42.
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float density = displayMetrics.density;
        // Example: 10dp at density 1.5 gives 15.5, truncated to 15.
        return (int) (dp * density + 0.5);
    }

    /**
     * Cached height in pixels; 0 means it has not been found yet.
     */
    private static int statusBarHeight = 0;

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // A successful lookup is reused; after a failed one the field stays 0 and the next call
        // tries again.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        Class<?> c;
        Object obj;
        Field field;
        int x;
        try {
            // Reads the id of the internal status_bar_height dimension by reflection, then
            // resolves it to pixels; any failure is swallowed and 0 is returned.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
        }
        return statusBarHeight;
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     * @param colorId
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Below API 21 nothing happens; the window needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = activity.getResources().getColor(colorId);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 尺寸相关的dp转px
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPxRounded(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
