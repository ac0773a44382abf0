// Stand-in for advrecyclerview (not served): drag to reorder on the support library's
// ItemTouchHelper. A drag starts after a long press (or a move, if enabled) on an item the adapter
// lets go; each step of the drag is handed to the adapter's onMoveItem.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class RecyclerViewDragDropManager {
    private NinePatchDrawable shadowDrawable;
    private final Rect shadowPadding = new Rect();
    private boolean initiateOnLongPress = true;
    private boolean initiateOnMove = true;
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private boolean checkCanDropEnabled;

    private DraggableItemAdapter adapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private int touchSlop;

    // The item touched last, while it may still start a drag.
    private RecyclerView.ViewHolder pendingHolder;
    private float downX;
    private float downY;
    private boolean dragging;
    private ItemDraggableRange draggableRange;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startPendingDrag();
        }
    };

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(rv, e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pendingHolder != null && (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop)) {
                        if (initiateOnMove) {
                            startPendingDrag();
                        } else {
                            cancelPendingDrag();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelPendingDrag();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public void setDraggingItemShadowDrawable(NinePatchDrawable drawable) {
        this.shadowDrawable = drawable;
        if (drawable != null) {
            drawable.getPadding(shadowPadding);
        }
    }

    public void setInitiateOnLongPress(boolean initiateOnLongPress) {
        this.initiateOnLongPress = initiateOnLongPress;
    }

    public void setInitiateOnMove(boolean initiateOnMove) {
        this.initiateOnMove = initiateOnMove;
    }

    public void setLongPressTimeout(int longPressTimeout) {
        this.longPressTimeout = longPressTimeout;
    }

    /**
     * When enabled, the adapter's onCheckCanDrop is asked before an item is dropped on a position.
     */
    public void setCheckCanDropEnabled(boolean enabled) {
        this.checkCanDropEnabled = enabled;
    }

    /**
     * The adapter must implement DraggableItemAdapter. Moves are made on it directly, so it is
     * returned as it is and its positions stay the list's positions.
     */
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        // Unlike advrecyclerview, whose createWrappedAdapter returns a new wrapper adapter that
        // shifts item positions while a drag is in progress, this stub keeps the given adapter and
        // hands back that same object.
        this.adapter = (DraggableItemAdapter) adapter;
        return adapter;
    }

    public void attachRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
        this.touchSlop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
        this.itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(rv);
        rv.addOnItemTouchListener(touchListener);
    }

    public void cancelDrag() {
        cancelPendingDrag();
        if (dragging && recyclerView != null) {
            // ItemTouchHelper ends a drag when the gesture is cancelled.
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            recyclerView.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
    }

    public void release() {
        cancelDrag();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
            itemTouchHelper.attachToRecyclerView(null);
        }
        recyclerView = null;
        itemTouchHelper = null;
        adapter = null;
    }

    @SuppressWarnings("unchecked")
    private void onTouchDown(RecyclerView rv, MotionEvent e) {
        cancelPendingDrag();
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null || adapter == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int x = (int) (e.getX() - child.getLeft() - child.getTranslationX());
        int y = (int) (e.getY() - child.getTop() - child.getTranslationY());
        if (!adapter.onCheckCanStartDrag(holder, position, x, y)) {
            return;
        }
        pendingHolder = holder;
        downX = e.getX();
        downY = e.getY();
        if (initiateOnLongPress) {
            rv.postDelayed(longPressRunnable, longPressTimeout);
        }
    }

    private void cancelPendingDrag() {
        pendingHolder = null;
        if (recyclerView != null) {
            recyclerView.removeCallbacks(longPressRunnable);
        }
    }

    @SuppressWarnings("unchecked")
    private void startPendingDrag() {
        RecyclerView.ViewHolder holder = pendingHolder;
        cancelPendingDrag();
        if (holder == null || itemTouchHelper == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        draggableRange = adapter.onGetItemDraggableRange(holder, holder.getAdapterPosition());
        itemTouchHelper.startDrag(holder);
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags are started by this manager, with its own timeout and checks.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            int to = target.getAdapterPosition();
            if (draggableRange != null && (to < draggableRange.getStart() || to > draggableRange.getEnd())) {
                return false;
            }
            return !checkCanDropEnabled || adapter.onCheckCanDrop(current.getAdapterPosition(), to);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Each step of the drag calls onMoveItem here, with the positions of that one step.
            // advrecyclerview instead calls it once, when the item is dropped, with the starting
            // and final positions.
            adapter.onMoveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (shadowDrawable != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
                View view = viewHolder.itemView;
                int left = (int) (view.getLeft() + dX);
                int top = (int) (view.getTop() + dY);
                shadowDrawable.setBounds(left - shadowPadding.left, top - shadowPadding.top,
                        left + view.getWidth() + shadowPadding.right, top + view.getHeight() + shadowPadding.bottom);
                shadowDrawable.draw(c);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
