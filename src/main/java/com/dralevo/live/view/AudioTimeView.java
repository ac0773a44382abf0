/*
 * A TextView with a fixed 40 dp height that shows a whole number of seconds followed by a double
 * quote, and widens as the time grows. setTime computes the width in dp. onMeasure then imposes
 * both sizes exactly, ignoring the parent's specs.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.util.PriceUtil;

/**
 * 自定义语音时间显示view
 */
public class AudioTimeView extends TextView {
    private int time = 0;

    private int mWidth = 40;

    public AudioTimeView(Context context) {
        super(context);
        init();
    }

    public AudioTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.color.white);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(PriceUtil.dpToPx(getContext(), mWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(PriceUtil.dpToPx(getContext(), 40f), MeasureSpec.EXACTLY));
    }

    public void setTime(int time) {
        this.time = time;
        mWidth = 40;
        // Width is 40 dp at 5 s, plus 65/175 dp per extra second. So 30 s gives 40 + (int)9.29 =
        // 49 dp, 180 s gives 105 dp, and times under 5 s narrow the view below 40 dp.
        mWidth += (int) (65 * 1.0 / 175 * (time - 5));

        setText(String.format("%s\"", time));
        postInvalidate();
    }

    public int getTime() {
        return time;
    }

    public int getMWidth() {
        return mWidth;
    }
}
