/*
 * View that draws a pill-shaped track, green when on and grey when off, with a white thumb at the
 * matching end. The click handler flips the state through setOpened and then calls the listener
 * for the new state; setOpened on its own only redraws. Its default size is 48 by 28 dp unless the
 * layout sets the size.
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
 * On/off switch. A tap flips it and tells the listener; setOpened changes it without telling.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // The state is flipped before the listener is called, so isOpened already returns the
            // new value inside toggleToOn or toggleToOff.
            setOpened(!opened);
            if (listener != null) {
                if (opened) {
                    listener.toggleToOn(this);
                } else {
                    listener.toggleToOff(this);
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the wanted size under WRAP_CONTENT, the given size under EXACTLY, and
        // the smaller of the two under AT_MOST.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height rounds the ends fully; the same radius also sets the thumb centre's
        // height and its inset from either end.
        float radius = height / 2;
        rect.set(0, 0, getWidth(), height);
        paint.setColor(opened ? ContextCompat.getColor(getContext(), R.color.main_green) : Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float thumbX = opened ? getWidth() - radius : radius;
        // The thumb is the track radius minus 1/14 of the height: at 28 px high that is 14 − 2 =
        // 12, leaving a 2 px rim.
        canvas.drawCircle(thumbX, radius, radius - height / 14, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
