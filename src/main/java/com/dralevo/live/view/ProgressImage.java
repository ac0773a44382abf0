/*
 * Image view that draws a white disc and then a filled pie wedge on top of its image, showing a
 * 0–100 progress value set through setProgress.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressImage extends ImageView {

    Context context = null;
    private Paint progressPaint;
    private Paint backgroundPaint;

    int progress = 0;

    public ProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#E7A833"));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    public ProgressImage(Context context) {
        this(context, null);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制白色圆形背景
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, backgroundPaint);
        // 绘制进度扇形
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        // progress is a percentage, so 25 gives a 90 degree sweep.
        float sweep = 360 * (progress * 1.0f / 100);
        // Canvas angles run clockwise from the right, so the wedge starts at 90 + sweep and sweeps
        // by -sweep back to the bottom at 90 degrees. With progress 25 it covers the lower-left
        // quarter.
        canvas.drawArc(r, 90f + sweep, 90f - (sweep + 90f), true, progressPaint);
    }


    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate can be called from any thread, and the redraw uses the new value.
        postInvalidate();
    }


}
