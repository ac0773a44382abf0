/*
 * Supplies a single, always-visible header row whose two buttons open the release-course and
 * release-series screens; it keeps no state beyond the adapter, which it uses for the context.
 */
package com.dralevo.live.ui.live.adapter;

import android.view.View;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.ui.live.LiveAdapter;
import com.dralevo.live.util.ActivityLauncher;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class MyLiveHeadDelegate implements View.OnClickListener, ItemViewDelegate {

    private LiveAdapter adapter;

    public MyLiveHeadDelegate(LiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_live_head;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        // Listeners are attached on every bind. Both point to this delegate, and onClick tells
        // them apart by view id.
        holder.setOnClickListener(R.id.tv_release_course, this);
        holder.setOnClickListener(R.id.tv_release_series, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release_course:
                // Starts a new course release with an empty string as the second argument.
                ActivityLauncher.startReleaseCourse(adapter.getContext(), "");
                break;
            case R.id.tv_release_series:
                ActivityLauncher.startReleaseSeries(adapter.getContext());
                break;
        }
    }
}
