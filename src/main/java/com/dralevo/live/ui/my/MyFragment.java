/*
 * Personal-centre screen that shows the avatar and nickname and routes taps on the header,
 * distribution and settings entries to other screens. The avatar and nickname come first from
 * CommonDataManager's user info cache, then from fresh data that MyPresenterImpl delivers through
 * renderUserInfo. The presenter is built with the user API and HTTP helper from ServiceProvider.
 * Settings is opened for a result, and a matching result code makes the fragment open another page
 * and finish.
 */
package com.dralevo.live.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.BaseFragment;
import com.dralevo.live.R;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.app_setting.AppSetActivity;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 */

public class MyFragment extends BaseFragment implements View.OnClickListener, MyContract.MyView {

    private View headView;
    private ImageView avatarView;
    private TextView nickNameView;
    private View distributionView;
    private View settingView;
    private CommonDataManager userManager;
    /**
     * Holds the last entity passed to renderUserInfo; it stays null until the presenter delivers
     * one.
     */
    private UserInfoEntity userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected BasePresenter2 createLifecycle() {
        return new MyPresenterImpl(this, ServiceProvider.getUserApi(), ServiceProvider.getHttpHelper());
    }

    @Override
    protected void initView() {
        headView = findView(R.id.view_head);
        avatarView = (ImageView) findView(R.id.iv_head);
        nickNameView = (TextView) findView(R.id.tv_nick_name);
        distributionView = findView(R.id.tv_my_distribution);
        settingView = findView(R.id.tv_set);
    }

    @Override
    protected void initData() {
        userManager = CommonDataManager.getInstance();
        // Passing null draws only the cached avatar and nickname, so the header is filled before
        // any network reply.
        renderUserInfo(null);
    }

    @Override
    protected void initEvents() {
        distributionView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        headView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 头像点击事件
            case R.id.iv_head:
                // Before any entity arrives there is no avatar address to show, so the tap is
                // ignored.
                if (userInfo != null) {
                    List<String> addressList = new ArrayList<>();
                    addressList.add(userInfo.avatar_address);
                    ImagePagerActivity.start(getActivity(), addressList, 0);
                }
                break;
            // 分销中心
            case R.id.tv_my_distribution:
                ActivityLauncher.startWithdraw(getActivity());
                break;
            case R.id.tv_set:
                // 30000 is used as the request code here and is checked again in onActivityResult.
                startActivityForResult(new Intent(getActivity(), AppSetActivity.class), 30000);
                break;
            // 个人信息
            case R.id.view_head:
                ActivityLauncher.startUserInfo(getActivity());
                break;
        }
    }

    @Override
    public void renderUserInfo(UserInfoEntity userInfo) {
        // Cached values are applied first on every call, and a non-null entity then overwrites
        // them. For example, after the presenter's reply the nickname comes from
        // userInfo.nick_name rather than the cached shop name.
        ImageLoader.loadAvatar(getContext(), CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress(), avatarView);
        nickNameView.setText(CommonDataManager.getInstance().getUserInfoCache().getShopName());
        if (userInfo != null) {
            this.userInfo = userInfo;
            ImageLoader.loadAvatar(getContext(), userInfo.avatar_address, avatarView);
            nickNameView.setText(userInfo.nick_name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 30000.
        if (requestCode == 30000 && resultCode == 30000) {
            ActivityLauncher.startPage(getActivity(),"");
            finish();
        }
    }
}
