/*
 * Lets the user edit the shop's introduction text, up to 30 characters, starting from the cached
 * value, and sends it to the server. A text watcher compares the text with the starting remark to
 * enable the release button and refreshes an n/30 counter. On release only the trimmed remark goes
 * to ShopPresenterImpl. After a successful update the cached remark is replaced and the screen
 * closes with RESULT_OK so the settings screen refreshes.
 */
package com.dralevo.live.ui.shop.setting;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.ToolBarView;

import java.util.Map;

public class ShopRemarkActivity extends BaseActivity implements ShopSettingContract.ShopView {

    private Button mReleaseBtn;

    private EditText mRemarkEt;

    private TextView mTextNum;

    private ShopSettingContract.ShopPresenter mPresenter;

    private boolean isTextChange;

    /**
     * Remark shown on entry; null when none was cached.
     */
    private String old ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveroom_remark;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        mPresenter = new ShopPresenterImpl(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        return mPresenter;
    }

    @Override
    protected void initView() {
        ToolBarView toolBarView = findView(R.id.toolbar);
        toolBarView.setCenterText(getString(R.string.shop_remark));
        mRemarkEt = findView(R.id.et_remark);
        mTextNum = findView(R.id.tv_text_num);
        mReleaseBtn = findView(R.id.btn_release);
    }

    @Override
    protected void initData() {
        // The length filter also applies to setText, so a longer cached remark is cut to 30
        // characters, which keeps the caret position below within range.
        mRemarkEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        String remark = CommonDataManager.getInstance().getShopInfoCache().getRemark();
        if (!TextUtils.isEmpty(remark)) {
            old = remark;
            mRemarkEt.setText(remark);
            if (remark.length() <= 30) {
                mRemarkEt.setSelection(remark.length());
            } else {
                mRemarkEt.setSelection(30);
            }
        }
        // Called even for an empty or null remark so the counter shows 0/30 from the start.
        setMaxTextNum(remark);
        updateReleaseState();
    }

    @Override
    protected void initListener() {
        mRemarkEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Unlike the name screen, empty text counts as a change when a remark existed, so
                // a remark can be cleared; when none was cached, old is null and any text, even
                // empty, enables the button.
                isTextChange = !str.equals(old);
                setMaxTextNum(str);
                updateReleaseState();
            }
        });

        // Reports an editor action as handled only when it comes with a key event and Shift is not
        // held; soft-keyboard action buttons send a null event and go to default handling.
        mRemarkEt.setOnEditorActionListener((textView, i, keyEvent) -> keyEvent != null && !keyEvent.isShiftPressed());

        mReleaseBtn.setOnClickListener(view -> {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast(ShopRemarkActivity.this, R.string.network_error);
                return;
            }
            showProgress(getString(R.string.requesting), false);
            String newRemark = mRemarkEt.getText().toString().trim();
            // Only the remark is passed, so the result map carries just shop_remark.
            mPresenter.updateShop(null, null, newRemark);
        });
    }

    @Override
    public void onShopInfoLoaded(Map<String, String> shopMap) {
        CommonDataManager.ShopInfoCache cache = CommonDataManager.getInstance().getShopInfoCache();
        // A map arrives here only after a successful update, as built by the presenter.
        if(shopMap != null){
            String remark = shopMap.get("shop_remark");
            if(remark != null) {
                cache.setRemark(remark);
            }
            showToast(getString(R.string.upload_success));
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void updateReleaseState() {
        if (isTextChange) {
            mReleaseBtn.setEnabled(true);
            mReleaseBtn.setBackgroundResource(R.drawable.shape_release_course);
        } else {
            mReleaseBtn.setEnabled(false);
            mReleaseBtn.setBackgroundResource(R.drawable.shape_release_course_disable);
        }
    }

    /**
     * Counter against 30: accent colour below 20 characters, warning colour from 20 up, e.g. 12
     * gives 12/30 accent and 24 gives 24/30 warning.
     */
    private void setMaxTextNum(String result) {
        if(TextUtils.isEmpty(result)){
            mTextNum.setText(String.format("0/%s", 30));
            mTextNum.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }else if (result.length() < 20) {
            mTextNum.setVisibility(View.VISIBLE);
            mTextNum.setText(String.format("%1$s/%2$s", result.length(), 30));
            mTextNum.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            mTextNum.setVisibility(View.VISIBLE);
            mTextNum.setText(String.format("%1$s/%2$s", result.length(), 30));
            mTextNum.setTextColor(ContextCompat.getColor(this, R.color.text_warn));
        }
    }
}
