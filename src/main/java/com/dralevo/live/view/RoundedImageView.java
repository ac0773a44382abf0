/*
 * ImageView that clips its canvas to a rounded rectangle of its full size before the normal image
 * drawing, so the image is cut to that shape.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with its corners rounded (6 dp).
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 6 dp converted to pixels, for example 18 px at density 3.
        float radius = 6 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip has to come before super.onDraw, which then draws the image into the clipped
        // canvas.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
