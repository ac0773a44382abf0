/*
 * Lets the user edit the shop name, starting from the cached value, and sends it to the server. A
 * text watcher tracks whether the text differs from the starting name, which enables the release
 * button and updates an n/16 counter. On release the trimmed name goes to ShopPresenterImpl as the
 * only non-null field. After a successful update the cached shop name is replaced and the screen
 * closes with RESULT_OK so the opening screen can refresh.
 */
package com.dralevo.live.ui.shop.setting;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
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

public class ShopNameActivity extends BaseActivity implements ShopSettingContract.ShopView {

    private Button mReleaseBtn;

    private EditText mTitleEt;

    private TextView mTextNum;

    private ShopSettingContract.ShopPresenter mPresenter;

    /**
     * True when the text is non-empty and differs from the starting name; it alone decides whether
     * the release button is enabled.
     */
    private boolean isTextChange;

    /**
     * Name shown on entry; stays null when no name was cached, so any non-empty text then counts
     * as a change.
     */
    private String old;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveroome_title;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        mPresenter = new ShopPresenterImpl(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        return mPresenter;
    }

    @Override
    protected void initView() {
        ToolBarView toolBarView = findView(R.id.toolbar);
        toolBarView.setCenterText(getString(R.string.shop_title));
        mTitleEt = findView(R.id.et_title);
        mTextNum = findView(R.id.tv_text_num);
        mReleaseBtn = findView(R.id.btn_release);
    }

    @Override
    protected void initData() {
        String name = CommonDataManager.getInstance().getShopInfoCache().getShopName();
        if (!TextUtils.isEmpty(name)) {
            old = name;
            mTitleEt.setText(name);
            // Places the caret at the end of the name, or at position 16 when the name is longer.
            if (name.length() <= 16) {
                mTitleEt.setSelection(name.length());
            } else {
                mTitleEt.setSelection(16);
            }
            setMaxTextNum(name);
        }
        // Runs with isTextChange still false, so the button starts disabled.
        updateReleaseState();
    }

    @Override
    protected void initListener() {
        mTitleEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                isTextChange = !TextUtils.isEmpty(str) && !str.equals(old);
                setMaxTextNum(str);
                updateReleaseState();
            }
        });

        mReleaseBtn.setOnClickListener(view -> {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast(ShopNameActivity.this, R.string.network_error);
                return;
            }
            showProgress(getString(R.string.requesting), false);
            String name = mTitleEt.getText().toString().trim();
            // Only the name is passed, so the presenter's result map carries just shop_name.
            mPresenter.updateShop(null, name, null);
        });
    }

    @Override
    public void onShopInfoLoaded(Map<String, String> shopMap) {
        CommonDataManager.ShopInfoCache cache = CommonDataManager.getInstance().getShopInfoCache();
        // Nothing happens for a null map; the presenter passes a map only after a successful
        // update.
        if(shopMap != null){
            String shopName = shopMap.get("shop_name");
            if(shopName != null) {
                cache.setShopName(shopName);
            }
            showToast(getString(R.string.upload_success));
            // RESULT_OK makes the settings screen redraw from the updated cache.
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
     * Shows the length against 16: below 16 in the accent colour, 16 or more in the warning
     * colour, e.g. 9 characters give 9/16 accent and 17 give 17/16 warning. Empty text shows 0/16
     * without touching visibility.
     */
    private void setMaxTextNum(String result) {
        if (TextUtils.isEmpty(result)) {
            mTextNum.setText("0/16");
            mTextNum.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (result.length() < 16) {
            mTextNum.setVisibility(View.VISIBLE);
            mTextNum.setText(String.format("%s/16", result.length()));
            mTextNum.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            mTextNum.setVisibility(View.VISIBLE);
            mTextNum.setText(String.format("%s/16", result.length()));
            mTextNum.setTextColor(ContextCompat.getColor(this, R.color.text_warn));
        }
    }
}
