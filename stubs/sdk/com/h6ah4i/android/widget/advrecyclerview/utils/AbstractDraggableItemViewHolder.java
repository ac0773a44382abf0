// Stand-in for advrecyclerview (not served): base holder for rows of a draggable adapter.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps no drag state flags, unlike the advrecyclerview holder, which tracks them.
 */
public abstract class AbstractDraggableItemViewHolder extends RecyclerView.ViewHolder {
    public AbstractDraggableItemViewHolder(View itemView) {
        super(itemView);
    }
}
