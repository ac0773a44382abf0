/*
 * Serves RecyclerView rows from ordered ItemViewDelegates held in an ItemViewDelegateManager,
 * where each visible delegate supplies a run of consecutive positions. A delegate's registration
 * index is its view type. Holder creation looks the layout up by that index, and binding walks the
 * delegates again to find which one owns a position. Subclasses register delegates through
 * addDelegate.
 */
package com.dralevo.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public abstract class DelegateAdapter extends RecyclerView.Adapter {
    private Context context;
    private ItemViewDelegateManager delegateManager;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateItemHolder.
        bindItem((ViewHolder) holder, position);
    }

    public DelegateAdapter(Context context) {
        this.context = context;
        this.delegateManager = new ItemViewDelegateManager();
    }

    public final ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        int layoutId = this.delegateManager.getLayoutId(viewType);
        ViewHolder holder = ViewHolder.createViewHolder(this.context, parent, layoutId);
        // Hook runs once per new holder, before its first bind.
        this.onViewHolderCreated(holder, holder.getConvertView());
        return holder;
    }

    protected void onViewHolderCreated(ViewHolder holder, View itemView) {
    }

    public final Context getContext() {
        return this.context;
    }

    public final void bindItem(ViewHolder holder, int position) {
        this.delegateManager.bindItem(holder, position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Without delegates the default type is used; otherwise it is the owning delegate's index,
        // which getLayoutId later reads back.
        return !this.hasDelegates() ? super.getItemViewType(position) : this.delegateManager.getDelegateIndex(position);
    }

    @Override
    public final int getItemCount() {
        return this.delegateManager.getVisibleItemCount();
    }

    /**
     * Registration order fixes both the view type and the row order.
     */
    protected final DelegateAdapter addDelegate(ItemViewDelegate delegate) {
        this.delegateManager.addDelegate(delegate);
        return this;
    }

    private boolean hasDelegates() {
        return this.delegateManager.getDelegateCount() > 0;
    }

    public final boolean isFirstVisibleDelegate(ItemViewDelegate delegate) {
        return this.delegateManager.isFirstVisibleDelegate(delegate);
    }


}
