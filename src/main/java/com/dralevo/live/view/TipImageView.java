/*
 * Draws a red badge over the top-right corner of the image. A count from 1 to 9 appears in a
 * circle, a count of 10 or more appears in a pill that shows "99+" above 99, and a plain dot
 * appears when showDot is set and the count is 0. The count takes precedence over the dot.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dralevo.live.util.DisplayUtils;

/**
 * 带有tip的ImageView
 */
public class TipImageView extends AppCompatImageView {

    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * padding is 2dp and radius is twice that, 4dp, both set in init().
     */
    int padding;
    int count = 0;
    int radius;
    boolean showDot = false;
    Paint paint;
    private final int badgeColor = 0xffff0000;

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtils.spToPx(context, 12.0F));
        padding = DisplayUtils.dpToPx(context, 2.0F);
        radius = padding * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0 || showDot) {
            if (count > 0) {
                if (count < 10) {
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // textSize here is half the line height, and it is used as the circle's
                    // radius.
                    float textSize = (fontMetrics.bottom - fontMetrics.top) / 2;
                    RectF rectF = new RectF();
                    // The circle's centre ends up at width - 1.5 * padding - textSize horizontally
                    // and padding + textSize vertically.
                    rectF.left = getWidth() - ((padding + textSize) * 2);
                    rectF.top = padding;
                    rectF.right = getWidth() - padding;
                    rectF.bottom = padding + (textSize * 2);
                    paint.setColor(badgeColor);
                    canvas.drawCircle(rectF.centerX(), rectF.centerY(), textSize, paint);
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Subtracting half of descent + ascent (ascent is negative) moves the baseline
                    // so the glyphs are vertically centred on the circle.
                    canvas.drawText(String.valueOf(count), rectF.centerX(), rectF.centerY() - ((fontMetrics.descent + fontMetrics.ascent) / 2), paint);
                } else {
                    String msg = count > 99 ? "99+" : String.valueOf(count);
                    // The width is always measured from "99+", so every pill from 10 to 99+ has
                    // the same width.
                    float textWidth = paint.measureText("99+");
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    RectF rectF = new RectF();
                    rectF.left = getWidth() - textWidth - padding * 2;
                    rectF.top = padding;
                    rectF.right = getWidth() - padding;
                    rectF.bottom = rectF.top + (fontMetrics.bottom - fontMetrics.top) + padding;
                    paint.setColor(badgeColor);
                    // A corner radius of half the height gives fully rounded ends.
                    canvas.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(0xffffffff);
                    canvas.drawText(msg, rectF.centerX(), rectF.centerY() - ((fontMetrics.descent + fontMetrics.ascent) / 2), paint);
                }
            } else {
                paint.setColor(badgeColor);
                // With 2dp padding and a 4dp radius, the centre is 6dp in from the right and top
                // edges, so the dot sits 2dp from both.
                canvas.drawCircle(getWidth() - (padding + radius), padding + radius, radius, paint);
            }
        }
    }
}
