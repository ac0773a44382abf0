/*
 * ItemTouchHelper callback that allows vertical drag reordering of body rows while keeping the
 * wrapper's header and footer rows fixed. Each drag is bracketed by onItemSelected and
 * onItemCleared, and a view tag records that a drag started so that its end is reported only once.
 * Every accepted move is forwarded to the listener's onItemMoved, which must update the data and
 * notify the adapter itself.
 */
package com.dralevo.live.ui.modify.introedit;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.dralevo.live.R;

class IntroEditItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchListener listener;
    private float swipeThreshold = .1f;//0.1f
    /**
     * A row must be dragged 70% of its own size before other rows are checked as drop targets.
     */
    private float moveThreshold = .7f;
    private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    private int swipeFlags = ItemTouchHelper.END;

    IntroEditItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Long-press dragging is off, so drags begin only when ItemTouchHelper.startDrag is called;
     * swiping is likewise off.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The tag under R.id.position marks a row as having entered a drag, so clearView knows to
        // report the end of that drag.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && !isFixed(viewHolder)) {
            listener.onItemSelected(viewHolder);
            viewHolder.itemView.setTag(R.id.position, true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The null check covers rows that were never dragged, and resetting the tag to false
        // prevents a second onItemCleared for the same row.
        if (!isFixed(viewHolder) && (viewHolder.itemView.getTag(R.id.position) != null && (Boolean) viewHolder.itemView.getTag(R.id.position))) {
            listener.onItemCleared(viewHolder);
            viewHolder.itemView.setTag(R.id.position, false);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags make header and footer rows immovable.
        if (isFixed(viewHolder)) {
            return makeMovementFlags(0, 0);
        } else {
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true lets ItemTouchHelper call onMoved; any row with a view type of 1000 or
        // more is refused as source or target.
        return source.getItemViewType() < 1000 && target.getItemViewType() < 1000;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, int fromPos, RecyclerView.ViewHolder toViewHolder, int toPos, int x, int y) {
        // Only the view holders are passed on, and the listener derives positions from them.
        listener.onItemMoved(fromViewHolder, toViewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return moveThreshold;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // The canvas is saved before the clip and restored after it, so the clip does not carry
        // over to other drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && !isFixed(viewHolder)) {
            View itemView = viewHolder.itemView;
            c.save();
            if (dX > 0) {
                c.clipRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom());
                c.translate(itemView.getLeft(), itemView.getTop());
            } else {
                c.clipRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                c.translate(itemView.getRight() + dX, itemView.getTop());
            }
            c.restore();
        }
    }

    // Header and footer rows of the wrapping adapter use view types above this value
    private boolean isFixed(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getItemViewType() > 100000;
    }

    interface ItemTouchListener {

        void onItemSelected(RecyclerView.ViewHolder viewHolder);

        void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        void onItemCleared(RecyclerView.ViewHolder viewHolder);
    }

    static class NoOpItemTouchListener implements ItemTouchListener {

        @Override
        public void onItemSelected(RecyclerView.ViewHolder viewHolder) {

        }

        @Override
        public void onItemCleared(RecyclerView.ViewHolder viewHolder) {

        }

        @Override
        public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        }
    }
}
