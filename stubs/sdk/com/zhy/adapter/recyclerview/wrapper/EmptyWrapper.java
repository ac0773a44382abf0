// Stand-in for zhy base-rvadapter (not served): shows one empty view while the wrapped adapter has
// no rows.
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Unlike the library's EmptyWrapper, this stub does not make the empty row span every column of a
 * grid or staggered layout.
 */
public class EmptyWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter innerAdapter;
    private View emptyView;
    private int emptyLayoutId;

    public EmptyWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    private boolean isEmpty() {
        return (emptyView != null || emptyLayoutId != 0) && innerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? ITEM_TYPE_EMPTY : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != ITEM_TYPE_EMPTY) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        if (emptyView != null) {
            return ViewHolder.createViewHolder(parent.getContext(), emptyView);
        }
        return ViewHolder.createViewHolder(parent.getContext(), parent, emptyLayoutId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isEmpty()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : innerAdapter.getItemCount();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEmptyView(int layoutId) {
        this.emptyLayoutId = layoutId;
    }
}
