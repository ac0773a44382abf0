/*
 * Contract for one section of rows: its count, layout, visibility and binding.
 */
package com.dralevo.live.adapter;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public interface ItemViewDelegate {
    int getItemCount();

    int getLayoutId();

    boolean isVisible();

    void convert(ViewHolder holder, int position);
}
