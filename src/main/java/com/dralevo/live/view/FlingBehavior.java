/*
 * An AppBarLayout behavior that turns fast upward drags in the scrolling child into flings. Each
 * pre-scroll with dy over 20 px records dy as a pending velocity. When the nested scroll stops
 * with one pending, onNestedFling is called with it. onNestedFling decides per target whether the
 * fling counts as consumed. It raises any speed below 3500 to 3500 in the same direction before
 * handing off to AppBarLayout.Behavior.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private static final String TAG = FlingBehavior.class.getName();

    boolean pendingFling = false;
    float flingVelocity  = 0F;

    public FlingBehavior() { }

    public FlingBehavior(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy,consumed);

        // Only the last pre-scroll step counts. A step of 20 px or less, including any downward
        // one, clears the pending fling.
        if(dy>20){
            pendingFling = true;
            flingVelocity = dy;
        } else {
            pendingFling = false;
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        if(pendingFling){
            // A pixel distance is passed here as a velocity, and onNestedFling lifts it to at
            // least 3500. A last step of 40 px therefore flings at 3500.
            onNestedFling(coordinatorLayout, child, target, 0, flingVelocity, true);
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float xVelocity, float yVelocity, boolean consumed) {
        // For a RecyclerView with negative velocity, the fling is consumed when the first attached
        // child sits past adapter position 1. For a NestedScrollView with positive velocity, it is
        // always consumed. Any other case keeps the caller's value.
        if(target instanceof RecyclerView && yVelocity < 0){
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            consumed = childAdapterPosition > 1;
        } else if(target instanceof NestedScrollView && yVelocity > 0){
            consumed = true;
        }

        // A velocity of -1200 becomes -3500. A velocity of 0 becomes +3500, because 0 is not
        // negative.
        if(Math.abs(yVelocity)<3500){yVelocity = 3500 * (yVelocity<0 ?-1:1);}
        return super.onNestedFling(coordinatorLayout, child, target, xVelocity, yVelocity, consumed);
    }

}
