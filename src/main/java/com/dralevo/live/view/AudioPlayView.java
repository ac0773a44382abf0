/*
 * A TextView whose width stretches with a time value, like a progress bar. setTime maps the time
 * linearly from minTime..maxTime (0 to 180 by default) onto 0..60 dp and writes the result into
 * the layout params. The background is set once in init.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.util.PriceUtil;

/**
 * 自定义语音播放时间显示view
 */
public class AudioPlayView extends TextView {
    private double minTime = 0;
    private double maxTime = 180;
    private double time = 0;

    private int mWidth = 0;

    public AudioPlayView(Context context) {
        super(context);
        init();
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.color.text_click);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTime(double time) {
        this.time = time;
        mWidth = 0;
        // With the defaults, time 90 gives 60 / 180 * 90 = 30 dp and time 180 gives 60 dp. The int
        // cast truncates, and a time above maxTime yields a width over 60 dp.
        mWidth += (int) (60 / (maxTime - minTime) * (time - minTime));

        // getLayoutParams is null until the view has a parent, so setTime must only be called
        // after the view is attached to a layout.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = PriceUtil.dpToPx(getContext(), mWidth);
        setLayoutParams(layoutParams);

        postInvalidate();
    }

    public double getTime() {
        return time;
    }

    public int getMWidth() {
        return mWidth;
    }

    public void setMaxTime(double maxTime) {
        this.maxTime = maxTime;
    }

    public double getMaxTime() {
        return maxTime;
    }
}
