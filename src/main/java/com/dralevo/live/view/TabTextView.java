/*
 * TextView for a tab whose checked state is set from outside. setChecked changes the text colour
 * at once, and while checked, onDraw adds a 2 dp accent bar along the bottom. The bar is painted
 * after the text, so it covers anything drawn in that strip.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralevo.live.R;

/**
 * Tab title: when checked it is drawn in the accent colour with a line under it.
 */
public class TabTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        // onDraw reads this flag; without the invalidate, the bar would not appear or disappear
        // until the next redraw.
        this.checked = checked;
        setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.text_accent : R.color.text_primary));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.text_accent));
            // 2 dp in pixels, for example 6 px at density 3.
            float lineHeight = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), paint);
        }
    }
}
