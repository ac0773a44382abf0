/*
 * Confirms a withdrawal by showing the amount after a fee, the fee itself, and the cached Alipay
 * account and name. Commit starts phone verification with the amount as given, closes the dialog,
 * and finishes any AlipayAccountActivity found on ActivityStack.
 */
package com.dralevo.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralevo.live.ActivityStack;
import com.dralevo.live.R;
import com.dralevo.live.ui.withdraw.AlipayAccountActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.DecimalUtils;
import com.dralevo.live.util.PriceUtil;

class WithdrawDialog extends BaseDialog {

    private String amount;

    WithdrawDialog(Context context, String amount) {
        super(context, R.style.translucentDialog);
        this.amount = amount;
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.dialog_withdraw);

        TextView sum = (TextView) findViewById(R.id.tv_sum);
        TextView charge = (TextView) findViewById(R.id.tv_charge);
        TextView alipay = (TextView) findViewById(R.id.tv_alipay);
        TextView name = (TextView) findViewById(R.id.tv_name);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView commit = (TextView) findViewById(R.id.tv_commit);
        // The amount is split 0.994 to 0.006; for "100", the lines show 99.4 and 0.6 formatted to
        // two decimals by PriceUtil.format. An empty amount leaves both lines with their layout
        // text.
        if (!TextUtils.isEmpty(amount)) {
            sum.setText(Html.fromHtml(getContext().getString(R.string.withdraw_dialog_sum, PriceUtil.format(Double.valueOf(DecimalUtils.multiply2(amount, "0.994")).doubleValue(), 2))));
            charge.setText(Html.fromHtml(getContext().getString(R.string.withdraw_dialog_charge, PriceUtil.format(Double.valueOf(DecimalUtils.multiply2(amount, "0.006")).doubleValue(), 2))));
        }
        // Account and name are read from the user info cache once, when the views are built, so
        // later cache changes do not update an open dialog.
        alipay.setText(String.format(getContext().getString(R.string.alipay_account), CommonDataManager.getInstance().getUserInfoCache().getAlipayAccount()));
        name.setText(String.format(getContext().getString(R.string.real_name), CommonDataManager.getInstance().getUserInfoCache().getAlipayName()));

        cancel.setOnClickListener(v -> {
            dismiss();
        });

        commit.setOnClickListener(v -> {
            // The raw amount is passed on, not the net figure shown above.
            ActivityLauncher.startPhoneIdentify(getContext(), amount);
            dismiss();
            Activity findByClass = ActivityStack.getInstance().findByClass(AlipayAccountActivity.class);
            if (findByClass != null) {
                findByClass.finish();
            }
        });

        // Unlike the other dialogs here, the width matches the parent, and gravity is applied
        // through setAttributes.
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

    }

}
