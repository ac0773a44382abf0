/*
 * Null-tolerant helpers for view visibility, backgrounds, images and text, plus dp-to-pixel
 * conversion. The visibility and resource setters skip null views. The text setters catch any
 * exception, such as a null view or an unknown string id, and report it.
 */
package com.talrera.common.utils.android;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.util.ErrorUtils;

/**
 * <p>view 工具类</p>
 */
public class ViewUtils {

    public static void showView(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }
    /**
     * GONE removes the view from layout, while invisibleView keeps the space it takes up.
     */
    public static void goneView(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    public static void invisibleView(View view){
        if (view != null)
            view.setVisibility(View.INVISIBLE);
    }

    public static void setBackgroundRes(View view,int resId){
        if (view != null)
            view.setBackgroundResource(resId);
    }

    public static void setImageSrc(ImageView view,int resId){
        if (view != null)
            view.setImageResource(resId);
    }

    public static void showText(TextView view, CharSequence charSequence){
        try {
            view.setText(charSequence);
        }catch (Exception e){
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
    }

    public static void showText(TextView view, int strId){
        try {
            view.setText(strId);
        }catch (Exception e){
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
    }

    public static int dip2px(Context context, float dipValue) {
        if (dipValue == 0)
            return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px. A value of zero returns 0 without touching the context.
        return (int) (dipValue * scale + 0.5f);
    }

}
