/*
 * Lets the user enter or edit an Alipay account and holder name, checks the account, and writes
 * the pair into the cached user info. initData copies the cached values into both the live fields
 * and the saved snapshot, and initListener needs those values already set. initListener attaches
 * the watchers before filling the edit texts, so prefilled text goes through the same
 * trim-and-enable path as typing. On commit, a first-time binding stores the pair and opens the
 * amount dialog with the intent's balance. An edit stores the pair only when it differs from the
 * snapshot, then closes the screen.
 */
package com.dralevo.live.ui.withdraw;

import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.AlipayValidator;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.view.EditTextWithDel;

/**
 * 功能: 绑定支付宝
 */

public class AlipayAccountActivity extends BaseActivity {

    @BindView(R.id.et_alipay_account)
    EditTextWithDel mEtAlipayAccount;
    @BindView(R.id.et_alipay_name)
    EditTextWithDel mEtAlipayName;
    @BindView(R.id.tv_commit)
    TextView mTvCommit;

    /**
     * Current trimmed field contents, updated by the text watchers. The saved pair below is set
     * only in initData, so every comparison is against the cached state on entry.
     */
    private String account;
    private String accountName;
    private String savedAccount;
    private String savedAccountName;
    /**
     * Taken from the intent's key_withdraw extra and only passed on to the input dialog; it is
     * null when the extra is absent.
     */
    private String balance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alipay;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        savedAccount = account = CommonDataManager.getInstance().getUserInfoCache().getAlipayAccount();
        savedAccountName = accountName = CommonDataManager.getInstance().getUserInfoCache().getAlipayName();
        balance = getIntent().getStringExtra("key_withdraw");
    }

    @Override
    protected void initListener() {
        mEtAlipayAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                account = s.toString().trim();
                updateCommitState();
            }
        });
        mEtAlipayName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountName = s.toString().trim();
                updateCommitState();
            }
        });

        // The watchers are already attached, so setText also refreshes account or accountName and
        // the button state. setSelection puts the cursor after the prefilled text.
        if (!TextUtils.isEmpty(account)) {
            mEtAlipayAccount.setText(account);
            mEtAlipayAccount.setSelection(account.length());
        }
        if (!TextUtils.isEmpty(accountName)) {
            mEtAlipayName.setText(accountName);
            mEtAlipayName.setSelection(accountName.length());
        }
        // Needed when neither field was prefilled and no watcher has fired yet, so the button
        // starts disabled.
        updateCommitState();
    }

    @OnClick
    void onClick() {
        // The account is valid if it passes either the mobile or the email check. The holder name
        // gets no check here beyond the non-empty rule that enables the button.
        boolean isAccountValid = AlipayValidator.isMobile(account) || AlipayValidator.isEmail(account);
        if (!isAccountValid) {
            showToast(getString(R.string.alipay_account_invalid));
        } else {
            if (isNoAccountSaved()) { //之前没有保存账号，保存后弹出提现输入框
                CommonDataManager.getInstance().getUserInfoCache().setAlipayAccount(account);
                CommonDataManager.getInstance().getUserInfoCache().setAlipayName(accountName);
                // The activity is not finished on this path, so it stays beneath the dialog.
                DialogFactory.getInstance().showInputDialog(AlipayAccountActivity.this, balance);
            } else { //只是修改支付宝账号后保存
                // Values equal to the saved ones skip both the write and the toast, but the screen
                // still closes.
                if (isAccountChanged()) {
                    showToast(getString(R.string.save_successfully));
                    CommonDataManager.getInstance().getUserInfoCache().setAlipayAccount(account);
                    CommonDataManager.getInstance().getUserInfoCache().setAlipayName(accountName);
                }
                finish();
            }
        }
    }

    /**
     * Enabled only while both trimmed values are non-empty; a name of three spaces trims to "" and
     * keeps the button disabled.
     */
    private void updateCommitState() {
        mTvCommit.setEnabled(!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(account));
    }

    /**
     * True only when both cached values were empty on entry. A cache holding just one of them
     * counts as already saved and takes the edit path.
     */
    private boolean isNoAccountSaved() {
        return TextUtils.isEmpty(savedAccount) && TextUtils.isEmpty(savedAccountName);
    }

    private boolean isAccountChanged() {
        return !account.equals(savedAccount) || !accountName.equals(savedAccountName);
    }
}
