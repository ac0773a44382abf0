// Stand-in for aigestudio WheelPicker (not served): a vertical wheel that shows a few items around
// the selected one; drag, fling or tap an item to change the selection. The listener hears of the
// item the wheel comes to rest on after such a turn.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int VISIBLE_ITEM_COUNT = 5;

    private List data = new ArrayList();
    private int currentItemPosition;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int selectedTextColor = 0xff333333;
    private final int textColor = 0xff999999;

    // How far the wheel is turned, in pixels; item i is selected at i * itemHeight.
    private int scrollOffset;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private final int maximumFlingVelocity;
    private float downY;
    private float lastY;
    private boolean dragged;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size, text colors and the count of visible items are fixed here, and no XML
        // attribute is read; the real WheelPicker takes these, and its first data, from its wheel_
        // attributes.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (textPaint.getTextSize() * 2);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List data) {
        this.data = data;
        // Keeps the selected position, within the new list.
        setSelectedItemPosition(currentItemPosition);
        requestLayout();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        currentItemPosition = clampPosition(position);
        scrollOffset = currentItemPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int maxOffset() {
        return Math.max(0, data.size() - 1) * itemHeight;
    }

    private void setScrollOffset(int offset) {
        scrollOffset = Math.max(0, Math.min(offset, maxOffset()));
        currentItemPosition = clampPosition(Math.round(scrollOffset / (float) itemHeight));
        invalidate();
    }

    private void scrollToPosition(int position) {
        scroller.startScroll(0, scrollOffset, 0, clampPosition(position) * itemHeight - scrollOffset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int first = Math.max(0, (scrollOffset - (int) centerY) / itemHeight - 1);
        int last = Math.min(data.size() - 1, (scrollOffset + getHeight()) / itemHeight + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            textPaint.setColor(i == currentItemPosition ? selectedTextColor : textColor);
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                downY = event.getY();
                lastY = downY;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    setScrollOffset(scrollOffset - (int) (event.getY() - lastY));
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minimumFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        int target = clampPosition(Math.round(scroller.getFinalY() / (float) itemHeight));
                        scroller.setFinalY(target * itemHeight);
                        invalidate();
                    } else {
                        scrollToPosition(currentItemPosition);
                    }
                } else {
                    // A tap turns the tapped item to the middle.
                    float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
                    scrollToPosition(Math.round((scrollOffset + event.getY() - centerY) / itemHeight));
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollToPosition(currentItemPosition);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && onItemSelectedListener != null && !data.isEmpty()) {
                onItemSelectedListener.onItemSelected(this, data.get(currentItemPosition), currentItemPosition);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
