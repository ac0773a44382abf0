/*
 * Full-width view of fixed height that draws a 1 px grey horizontal line, centred vertically,
 * across the middle third of its width.
 */
package com.dralevo.live.view.simplerefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Bottom a SimpleRefreshLayout shows when there is no more data: a short line marking the end.
 */
public class SimpleBottomView extends View {

    private final Paint paint = new Paint();

    public SimpleBottomView(Context context) {
        super(context);
        paint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec, with 0 as the wanted size; the height is always
        // 40 dp, whatever the parent offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (40 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The line covers one third of the width in total: at 900 px wide it runs from 300 to 600.
        float halfLength = getWidth() / 6f;
        canvas.drawRect(centerX - halfLength, centerY, centerX + halfLength, centerY + 1, paint);
    }
}
