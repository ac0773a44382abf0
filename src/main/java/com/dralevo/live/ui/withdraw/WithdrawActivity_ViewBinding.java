/*
 * Binds WithdrawActivity's five view fields from its layout and routes taps on the withdraw and
 * Alipay views to the same onClick. The tapped view is passed through so the activity can switch
 * on its id. unbind clears the fields and detaches both listeners, and may run only once.
 */
package com.dralevo.live.ui.withdraw;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralevo.live.R;
import com.dralevo.live.view.ToolBarView;

public class WithdrawActivity_ViewBinding implements Unbinder {
	private WithdrawActivity target;

	private View withdrawView;

	private View alipayView;

	/**
	 * Resolves views from the decor view, which needs the content view to be set already.
	 */
	public WithdrawActivity_ViewBinding(WithdrawActivity target) {
		this(target, target.getWindow()
				.getDecorView());
	}

	public WithdrawActivity_ViewBinding(final WithdrawActivity target, View source) {
		this.target = target;

		View view;
		target.mToolBarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBarView'", ToolBarView.class);
		target.mTvWithdrawMoney = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_money, "field 'mTvWithdrawMoney'",
				TextView.class);
		// findRequiredView throws if the id is absent, and castView throws if the view is not a
		// TextView, so a layout change fails at bind time.
		view = Utils.findRequiredView(source, R.id.tv_withdraw, "field 'mTvWithdraw' and method 'onClick'");
		target.mTvWithdraw = Utils.castView(view, R.id.tv_withdraw, "field 'mTvWithdraw'", TextView.class);
		withdrawView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_alipay, "field 'mTvAlipay' and method 'onClick'");
		target.mTvAlipay = Utils.castView(view, R.id.tv_alipay, "field 'mTvAlipay'", TextView.class);
		alipayView = view;
		// Both listeners forward the clicked view itself, and onClick relies on its id to tell
		// them apart.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.mTvWithdrawTip = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_desc, "field 'mTvWithdrawTip'", TextView.class);
	}

	@Override
	public void unbind() {
		WithdrawActivity target = this.target;
		// A second unbind throws; target is cleared before the fields are nulled.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolBarView = null;
		target.mTvWithdrawMoney = null;
		target.mTvWithdraw = null;
		target.mTvAlipay = null;
		target.mTvWithdrawTip = null;

		// Listeners are removed through the saved views because the activity's fields were just
		// set to null.
		withdrawView.setOnClickListener(null);
		withdrawView = null;
		alipayView.setOnClickListener(null);
		alipayView = null;
	}
}
