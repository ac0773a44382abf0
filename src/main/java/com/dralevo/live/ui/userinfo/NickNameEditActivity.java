/*
 * Edits the user's name. The field starts with the cached shop name, and each edit stores the
 * trimmed text and re-checks whether save is allowed. The toolbar's right button sends that text
 * through UserInfoPresenter, which closes the screen after a successful save.
 */
package com.dralevo.live.ui.userinfo;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import butterknife.BindView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.view.EditTextWithDel;
import com.dralevo.live.view.ToolBarView;

/**
 * 修改姓名
 */
public class NickNameEditActivity extends BaseActivity implements UserInfoContract.View2 {

    @BindView(R.id.toolbar)
    ToolBarView mToolBarView;
    @BindView(R.id.et_nick_name)
    EditTextWithDel mEtNickName;

    private UserInfoPresenter presenter;

    private String nickName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nick_name;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        presenter = new UserInfoPresenter(this);
        // With this flag set, the presenter finishes this activity once the server reports
        // success, so the user goes back to the previous screen.
        presenter.setFinishOnSave(true);
        return presenter;
    }

    @Override
    protected void initView() {
        mToolBarView.getBtnTitleRight().setTextColor(ContextCompat.getColorStateList(this, R.color.normal_text_selector));
        mToolBarView.setRightText(getResources().getString(R.string.save));
        // Saves only the name, with a null avatar argument; nickName is the trimmed text kept by
        // the watcher below.
        mToolBarView.setRightClickListener(v -> presenter.updateUserInfo(nickName, null));
        // The watcher is added before setText below so that the initial text also fills nickName.
        mEtNickName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes " Ann " and "Ann" count as the same name.
                NickNameEditActivity.this.nickName = s.toString().trim();
                updateSaveButton(nickName);
            }
        });

        String name = CommonDataManager.getInstance().getUserInfoCache().getShopName();
        mEtNickName.setText(name);
        // Puts the cursor after the text, or at 0 when the name is empty or null.
        mEtNickName.setSelection(!TextUtils.isEmpty(name) ? name.length() : 0);
        // Save starts disabled; the text set above equals the cached name, so the watcher has
        // already turned it off as well.
        updateSaveButton(null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void showUserInfo(UserInfoEntity userInfo) {

    }

    /**
     * Enables save only for a non-empty name that differs from the cached shop name; with "Ann"
     * cached, typing "Ann" leaves it off and typing "Anna" turns it on.
     */
    private void updateSaveButton(String nick_name) {
        final CommonDataManager.UserInfoCache cache = CommonDataManager.getInstance().getUserInfoCache();
        mToolBarView.getBtnTitleRight()
                .setEnabled(!TextUtils.isEmpty(nick_name) && !nick_name.equals(cache.getShopName()));
    }
}
