/*
 * Declares the personal-centre MVP pair: a presenter with no extra methods and a view that renders
 * a user info entity.
 */
package com.dralevo.live.ui.my;

import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

/**
 * 个人中心
 */

interface MyContract {
    interface MyPresenterContract extends BasePresenter2 {
    }

    interface MyView extends BaseView {
        void renderUserInfo(UserInfoEntity userInfo);
    }
}
