/*
 * Pairs the user-info presenter with a view that can show a loaded user entity.
 */
package com.dralevo.live.ui.userinfo;

import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface UserInfoContract {
    interface Presenter extends BasePresenter2 {
    }

    interface View2 extends BaseView {
        /**
         * 显示用户信息
         */
        void showUserInfo(UserInfoEntity userInfo);
    }
}
