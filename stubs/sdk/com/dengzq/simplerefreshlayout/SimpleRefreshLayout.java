// Stand-in for dengzq SimpleRefreshLayout (not served): hosts one scrolling content view. Pulling
// down at its top refreshes; pulling up at its bottom shows the footer view and loads more, or,
// once showNoMore(true) was called, shows the bottom view and loads nothing.
package com.dengzq.simplerefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SimpleRefreshLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;

    private View footerView;
    private View bottomView;
    private boolean pullDownEnable = true;
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;
    private OnSimpleRefreshListener onSimpleRefreshListener;

    private final int touchSlop;
    private final int refreshDistance;
    // Vertical shift of the children: above 0 when pulled down, below 0 when pulled up.
    private float offset;
    private ValueAnimator offsetAnimator;
    private float downY;
    private float lastY;
    private boolean beingDragged;
    private boolean pullingDown;

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
    }

    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
    }

    /**
     * The view shown below the content while more is loading.
     */
    public void setFooterView(View view) {
        footerView = replaceEdgeView(footerView, view);
        updateEdgeViews();
    }

    /**
     * The view shown below the content when there is nothing more to load.
     */
    public void setBottomView(View view) {
        bottomView = replaceEdgeView(bottomView, view);
        updateEdgeViews();
    }

    public void setOnSimpleRefreshListener(OnSimpleRefreshListener listener) {
        this.onSimpleRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        animateOffset(0);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        animateOffset(0);
    }

    /**
     * While true, pulling up shows the bottom view instead of loading more.
     */
    public void showNoMore(boolean noMore) {
        this.noMore = noMore;
        updateEdgeViews();
    }

    private View replaceEdgeView(View oldView, View newView) {
        if (oldView != null) {
            removeView(oldView);
        }
        if (newView != null) {
            addView(newView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            newView.setTranslationY(offset);
        }
        return newView;
    }

    private void updateEdgeViews() {
        if (footerView != null) {
            footerView.setVisibility(noMore ? View.INVISIBLE : View.VISIBLE);
        }
        if (bottomView != null) {
            bottomView.setVisibility(noMore ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != footerView && child != bottomView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean edgeView = child == footerView || child == bottomView;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, edgeView ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == footerView || child == bottomView) {
                // Just below the content, brought into view by pulling up.
                child.layout(0, height, width, height + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, width, height);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(ev.getY());
                } else {
                    float next = offset + (ev.getY() - lastY) * DRAG_RATE;
                    float max = getHeight() / 3f;
                    setOffset(pullingDown ? Math.max(0, Math.min(next, max)) : Math.min(0, Math.max(next, -max)));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    onRelease();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent ev) {
        downY = ev.getY();
        lastY = downY;
        beingDragged = false;
    }

    private void checkStartDrag(float y) {
        View content = getContentView();
        if (content == null || refreshing || loadingMore) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && pullDownEnable && !content.canScrollVertically(-1)) {
            pullingDown = true;
        } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
            pullingDown = false;
        } else {
            return;
        }
        beingDragged = true;
        lastY = y;
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
    }

    private void onRelease() {
        if (pullingDown) {
            if (offset >= refreshDistance) {
                refreshing = true;
                animateOffset(refreshDistance);
                if (onSimpleRefreshListener != null) {
                    onSimpleRefreshListener.onRefresh();
                }
                return;
            }
        } else if (!noMore) {
            int footerHeight = footerView != null ? footerView.getHeight() : 0;
            if (-offset >= footerHeight) {
                loadingMore = true;
                animateOffset(-footerHeight);
                if (onSimpleRefreshListener != null) {
                    onSimpleRefreshListener.onLoadMore();
                }
                return;
            }
        }
        animateOffset(0);
    }

    private void animateOffset(float target) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofFloat(offset, target);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    private void setOffset(float offset) {
        this.offset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    public interface OnSimpleRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
