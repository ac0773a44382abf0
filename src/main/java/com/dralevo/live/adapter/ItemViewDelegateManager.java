/*
 * Keeps delegates in registration order and maps a flat adapter position to one of them by
 * subtracting the item counts of visible delegates in turn; hidden delegates take no positions.
 */
package com.dralevo.live.adapter;

import android.support.v4.util.SparseArrayCompat;

import com.zhy.adapter.recyclerview.base.ViewHolder;

class ItemViewDelegateManager {
    private SparseArrayCompat<ItemViewDelegate> delegates = new SparseArrayCompat<>();

    ItemViewDelegateManager() {
    }

    int getDelegateCount() {
        return this.delegates.size();
    }

    /**
     * The key is the current size and a null delegate is skipped, so keys stay 0..n-1 and
     * valueAt(i) is the delegate of view type i.
     */
    ItemViewDelegateManager addDelegate(ItemViewDelegate delegate) {
        int viewType = this.delegates.size();
        if (delegate != null) {
            this.delegates.put(viewType, delegate);
        }

        return this;
    }

    int getVisibleItemCount() {
        int count = 0;

        for (int i = 0; i < this.delegates.size(); ++i) {
            ItemViewDelegate delegate = this.delegates.valueAt(i);
            if (delegate.isVisible()) {
                count += delegate.getItemCount();
            }
        }

        return count;
    }

    void bindItem(ViewHolder holder, int position) {
        for (int i = 0; i < this.delegates.size(); ++i) {
            ItemViewDelegate delegate = this.getDelegate(i);
            if (delegate.isVisible()) {
                // Example: A is visible with 2 items, B is hidden, C is visible with 3; position 3
                // skips A (3-2=1), ignores B and binds C at local position 1. A position past the
                // end binds nothing.
                if (position < delegate.getItemCount()) {
                    delegate.convert(holder, position);
                    return;
                }

                position -= delegate.getItemCount();
            }
        }

    }

    boolean isFirstVisibleDelegate(ItemViewDelegate delegate) {
        boolean isFirst = true;
        // An unregistered delegate yields a negative index, so it reports true; the delegate's own
        // visibility is not checked.
        int index = this.delegates.indexOfValue(delegate);
        for (int i = 0; i < index; ++i) {
            ItemViewDelegate delegate0 = this.getDelegate(i);
            if (delegate0.isVisible()) {
                isFirst = false;
                break;
            }
        }

        return isFirst;
    }

    private ItemViewDelegate getDelegate(int index) {
        return this.delegates.valueAt(index);
    }

    int getLayoutId(int viewType) {
        return this.getDelegate(viewType).getLayoutId();
    }

    int getDelegateIndex(int position) {

        for (int i = 0; i < this.delegates.size(); ++i) {
            ItemViewDelegate delegate = this.getDelegate(i);
            if (delegate.isVisible()) {
                if (position < delegate.getItemCount()) {
                    return i;
                }
                position -= delegate.getItemCount();
            }
        }
        // Type 0 when the position lies beyond all visible items.
        return 0;
    }
}
