/*
 * Plain holder for the parts of a custom toast: the host Activity context, the content view, the
 * LinearLayout that hosts it, and the animation set to play. It only stores and returns these
 * values; the one check is that the context must be an Activity.
 */
package com.talrera.common.utils.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

public class MyToast {

    /**
     * <p>属性</p>
     */
    private Context ctx;
    private View toastView;
    private LinearLayout baseView;
    private AnimationSet animationSet;

    /**
     * setters
     */
    public void setContext(Context ctx) {
        // Rejects any context that is not an Activity, such as an Application context, by throwing
        // IllegalArgumentException, and leaves the stored context unchanged.
        if (!(ctx instanceof Activity)) {
            throw new IllegalArgumentException();
        } else {
            this.ctx = ctx;
        }
    }

    public Context getContext() {
        return ctx;
    }

    public void setView(View view) {
        this.toastView = view;
    }

    public View getView() {
        return toastView;
    }

    public void setBaseLayout(LinearLayout base) {
        this.baseView = base;
    }

    public LinearLayout getBaseLayour() {
        return baseView;
    }

    public void setAnimationSet(AnimationSet animationSet) {
        this.animationSet = animationSet;
    }

    public AnimationSet getAnimationSet() {
        return animationSet;
    }

}
