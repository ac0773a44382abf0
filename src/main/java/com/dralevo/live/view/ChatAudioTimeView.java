/*
 * A LinearLayout whose width tracks a voice message's length. setTime stores the time and derives
 * a width in dp. It writes that width to the layout params, and onMeasure also imposes it exactly
 * while leaving the parent's height spec untouched.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralevo.live.util.PriceUtil;

/**
 * 自定义语音时间显示view
 */
public class ChatAudioTimeView extends LinearLayout {
    private int time = 0;

    private int mWidth = 64;

    public ChatAudioTimeView(Context context) {
        super(context);
        init();
    }

    public ChatAudioTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatAudioTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(PriceUtil.dpToPx(getContext(), mWidth), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setTime(int time) {
        this.time = time;
        mWidth = 64;
        // Width is 64 dp at 1 s, plus 165/179 dp per extra second. So 10 s gives 64 + (int)8.30 =
        // 72 dp and 180 s gives 229 dp. Time 0 stays at 64, because casting -0.92 truncates toward
        // zero.
        mWidth += (int) (165 * 1.0 / 179 * (time - 1));

        // getLayoutParams is null until the view has a parent, so setTime must only be called
        // after it is attached.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = PriceUtil.dpToPx(getContext(), mWidth);
        setLayoutParams(layoutParams);

        postInvalidate();
    }

    public int getTime() {
        return time;
    }

    public int getMWidth() {
        return mWidth;
    }
}
