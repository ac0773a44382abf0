// Stand-in for advrecyclerview (not served): what an adapter answers to RecyclerViewDragDropManager.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

public interface DraggableItemAdapter<T extends RecyclerView.ViewHolder> {
    /**
     * x and y are the touch point within the item view.
     */
    boolean onCheckCanStartDrag(T holder, int position, int x, int y);

    /**
     * Null lets the item be dropped anywhere.
     */
    ItemDraggableRange onGetItemDraggableRange(T holder, int position);

    void onMoveItem(int fromPosition, int toPosition);

    boolean onCheckCanDrop(int draggingPosition, int dropPosition);
}
