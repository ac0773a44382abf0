/*
 * Supplies a single tab row that switches the list between the lecturer's own content and guest
 * courses by writing the presenter's isEmptyHidden flag. The other delegates read that flag in
 * isVisible to decide which rows appear. The row itself is shown only while the presenter has at
 * least one guest live course, so the guest side can be chosen only when guest courses exist.
 */
package com.dralevo.live.ui.live.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.ui.live.LiveContract;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class TabDelegate implements View.OnClickListener, ItemViewDelegate {

    private LiveContract.LiveListPresenter presenter;

    public TabDelegate(LiveContract.LiveListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isVisible() {
        return presenter.getLiveCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_live_tab;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        holder.setOnClickListener(R.id.rl_my_live, this);
        holder.setOnClickListener(R.id.rl_guest_live, this);
        TextView myLive = (TextView) holder.getView(R.id.tv_my_live);
        TextView guestLive = (TextView) holder.getView(R.id.tv_guest_live);
        View guestDivider = holder.getView(R.id.v_divider_1);
        View myDivider = holder.getView(R.id.v_divider_2);
        int primary = ContextCompat.getColor(myLive.getContext(), R.color.colorPrimary);
        int accent = ContextCompat.getColor(myLive.getContext(), R.color.colorAccent);
        // With the guest side selected, the my-live text takes the accent color and the guest text
        // the primary color, and the dividers swap. The else branch is the mirror image.
        if (presenter.isEmptyHidden()) {
            myLive.setTextColor(accent);
            guestLive.setTextColor(primary);
            guestDivider.setVisibility(View.GONE);
            myDivider.setVisibility(View.VISIBLE);
        } else {
            myLive.setTextColor(primary);
            guestLive.setTextColor(accent);
            guestDivider.setVisibility(View.VISIBLE);
            myDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_guest_live:
                // Setting the flag true hides own courses, series and the placeholder, and lets
                // the guest rows show; false reverses this.
                presenter.setEmptyHidden(true);
                break;
            case R.id.rl_my_live:
                presenter.setEmptyHidden(false);
                break;
        }
    }
}
