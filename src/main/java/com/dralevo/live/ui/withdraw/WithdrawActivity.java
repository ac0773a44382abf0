/*
 * Withdrawal screen that shows the balance, gates the withdraw button and routes to either the
 * amount dialog or the Alipay binding screen. Each onResume asks WithdrawPresenter for fresh info
 * and relabels the Alipay entry from the cached account, so an account saved on the binding screen
 * shows on return. The presenter replies through showWithdrawInfo, which stores the balance and a
 * pending-withdrawal flag that onClick reads later.
 */
package com.dralevo.live.ui.withdraw;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.WithdrawEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.view.ToolBarView;

/**
 * 功能: 提现
 */

public class WithdrawActivity extends BaseActivity implements WithdrawContract.View2 {

    @BindView(R.id.toolbar)
    ToolBarView mToolBarView;
    @BindView(R.id.tv_withdraw_money)
    TextView mTvWithdrawMoney;
    @BindView(R.id.tv_withdraw)
    TextView mTvWithdraw;
    @BindView(R.id.tv_alipay)
    TextView mTvAlipay;
    @BindView(R.id.tv_withdraw_desc)
    TextView mTvWithdrawTip;

    /**
     * Assigned inside createPresenter, which must run before onResume uses it.
     */
    private WithdrawPresenter presenter;
    private String balance;
    /**
     * Set from the latest withdrawing_count; stays false until the first response arrives.
     */
    private boolean hasWithdrawing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return presenter = new WithdrawPresenter(this);
    }

    @Override
    protected void initView() {
        mToolBarView.setRightText(getString(R.string.withdraw_record));
        mToolBarView.setRightClickListener(view -> ActivityLauncher.startWithdrawRecord(WithdrawActivity.this));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is asynchronous: the label below is set at once from the cache, while the
        // amount and button change only when the response arrives.
        presenter.loadWithdrawInfo();
        mTvAlipay.setText(isAlipayBound() ? getString(R.string.modify_alipay) : getString(R.string.set_alipay));
    }

    @Override
    public void showWithdrawInfo(WithdrawEntity data) {
        if (!TextUtils.isEmpty(data.balance)) {
            mTvWithdrawMoney.setText(PriceUtil.format(Double.valueOf(data.balance), 2));
            // The button is enabled only for a balance of at least 100; "99.5" leaves it off and
            // "100" turns it on.
            mTvWithdraw.setEnabled(Double.valueOf(data.balance) >= 100);
            // The raw server string, not the formatted text, is what later screens receive.
            balance = data.balance;
        } else {
            // An empty balance disables withdrawal but leaves the shown amount and stored balance
            // from any earlier response untouched.
            mTvWithdraw.setEnabled(false);
        }

        // A positive count of pending withdrawals switches the tip to a notice-coloured warning,
        // and onClick then refuses new requests.
        if (!TextUtils.isEmpty(data.withdrawing_count) && Integer.valueOf(data.withdrawing_count) > 0) {
            mTvWithdrawTip.setText(getString(R.string.withdrawing_tip));
            mTvWithdrawTip.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_notice));
            hasWithdrawing = true;
        } else {
            mTvWithdrawTip.setText(getString(R.string.withdraw_tip));
            mTvWithdrawTip.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
            hasWithdrawing = false;
        }
    }

    @OnClick
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_withdraw:
                // With no cached account, the withdraw button leads to binding first. With an
                // account, a pending withdrawal only shows a toast; otherwise the amount dialog
                // opens with the last known balance.
                if (isAlipayBound()) {
                    if (isWithdrawing()) {
                        ToastUtil.showToast(this, getString(R.string.withdrawing_tip));
                    } else {
                        DialogFactory.getInstance().showInputDialog(WithdrawActivity.this, balance);
                    }
                } else {
                    ActivityLauncher.startAlipayAccount(WithdrawActivity.this, balance);
                }
                break;
            case R.id.tv_alipay:
                ActivityLauncher.startAlipayAccount(WithdrawActivity.this, balance);
                break;
        }
    }

    /**
     * Reads the cache on every call, so an account just saved on the binding screen is seen.
     */
    public boolean isAlipayBound() {
        return !TextUtils.isEmpty(CommonDataManager.getInstance().getUserInfoCache().getAlipayAccount());
    }

    public boolean isWithdrawing() {
        return hasWithdrawing;
    }
}
