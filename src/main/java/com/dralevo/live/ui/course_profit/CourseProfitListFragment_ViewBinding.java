/*
 * Binds the list fragment's parent layout, refresh layout and recycler view from its inflated
 * view, failing on a view that is missing or of another type, and clears them on unbind.
 */
package com.dralevo.live.ui.course_profit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.live.R;

public class CourseProfitListFragment_ViewBinding implements Unbinder {
    private CourseProfitListFragment fragment;

    public CourseProfitListFragment_ViewBinding(CourseProfitListFragment fragment, View view) {
        this.fragment = fragment;
        fragment.mRlParent = Utils.findRequiredViewAsType(view, R.id.rl_parent, "field 'mRlParent'", RelativeLayout.class);
        fragment.mSimpleRefreshLayout = Utils.findRequiredViewAsType(view, R.id.simple_refresh, "field 'mSimpleRefreshLayout'", SimpleRefreshLayout.class);
        fragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CourseProfitListFragment target = this.fragment;
        // A second unbind throws, since the first call nulls the fragment reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;

        target.mRlParent = null;
        target.mSimpleRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
