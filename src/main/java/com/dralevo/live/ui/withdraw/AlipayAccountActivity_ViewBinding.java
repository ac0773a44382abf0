/*
 * Connects AlipayAccountActivity's three view fields to the views in its layout and sends taps on
 * the commit view to the activity's onClick; unbind undoes both.
 */
package com.dralevo.live.ui.withdraw;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralevo.live.R;
import com.dralevo.live.view.EditTextWithDel;

public class AlipayAccountActivity_ViewBinding implements Unbinder {
	private AlipayAccountActivity target;

	private View commitView;

	/**
	 * Views are looked up under the window's decor view, so the content view must already be set.
	 */
	public AlipayAccountActivity_ViewBinding(AlipayAccountActivity target) {
		this(target, target.getWindow()
				.getDecorView());
	}

	public AlipayAccountActivity_ViewBinding(final AlipayAccountActivity target, View source) {
		this.target = target;

		View view;
		target.mEtAlipayAccount = Utils.findRequiredViewAsType(source, R.id.et_alipay_account, "field 'mEtAlipayAccount'",
				EditTextWithDel.class);
		target.mEtAlipayName = Utils.findRequiredViewAsType(source, R.id.et_alipay_name, "field 'mEtAlipayName'", EditTextWithDel.class);
		// The commit view is also kept in commitView so unbind can detach its listener after the
		// field is nulled. The debouncing listener ignores further taps until the current click
		// has been handled.
		view = Utils.findRequiredView(source, R.id.tv_commit, "field 'mTvCommit' and method 'onClick'");
		target.mTvCommit = Utils.castView(view, R.id.tv_commit, "field 'mTvCommit'", TextView.class);
		commitView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick();
			}
		});
	}

	@Override
	public void unbind() {
		AlipayAccountActivity target = this.target;
		// unbind may run once; a second call finds target null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mEtAlipayAccount = null;
		target.mEtAlipayName = null;
		target.mTvCommit = null;

		commitView.setOnClickListener(null);
		commitView = null;
	}
}
