/*
 * Binds WithdrawRecordActivity's four view fields from its layout and clears them in unbind. There
 * are no click bindings, so no listeners are stored or detached.
 */
package com.dralevo.live.ui.withdraw;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.live.R;
import com.dralevo.live.view.ToolBarView;

public class WithdrawRecordActivity_ViewBinding implements Unbinder {
	private WithdrawRecordActivity target;

	public WithdrawRecordActivity_ViewBinding(WithdrawRecordActivity target) {
		this(target, target.getWindow()
				.getDecorView());
	}

	/**
	 * Each lookup throws if the id is missing or the view has the wrong type, so a layout change
	 * fails at bind time instead of on later use.
	 */
	public WithdrawRecordActivity_ViewBinding(WithdrawRecordActivity target, View source) {
		this.target = target;

		target.mToolBarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBarView'", ToolBarView.class);
		target.mSimpleRefreshLayout = Utils.findRequiredViewAsType(source, R.id.simple_refresh, "field 'mSimpleRefreshLayout'",
				SimpleRefreshLayout.class);
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
		target.mRlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'mRlParent'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		WithdrawRecordActivity target = this.target;
		// Only one unbind is allowed; the second finds target cleared and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolBarView = null;
		target.mSimpleRefreshLayout = null;
		target.mRecyclerView = null;
		target.mRlParent = null;
	}
}
