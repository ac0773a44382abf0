/*
 * Custom view that draws a grey track and a green fill of the same height. setProgress and
 * setRounded only store a value and invalidate; onDraw rebuilds both shapes from the current size
 * on every draw.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dralevo.live.R;

/**
 * Horizontal progress bar for percent values 0 to 100, with square or rounded ends.
 */
public class BootstrapProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private boolean rounded;

    public BootstrapProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height turns the ends into full semicircles.
        float radius = rounded ? getHeight() / 2f : 0;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The fill width is progress percent of the full width: at 300 px wide and progress 40,
        // right = 12000 / 100 = 120. Values outside 0 to 100 are drawn as given, not clamped.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.main_green));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
