/*
 * Pairs the login screen's view callbacks with the presenter actions that drive them: login with
 * WeChat credentials, version checks and server-config loading.
 */
package com.dralevo.live.ui.login;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;
import com.dralevo.live.entity.VersionEntity;

interface LoginContract {

    interface View2 extends BaseView {

        void navigateTo(String page);

        void showVersionUpdate(VersionEntity.VersionInfo versionInfo);

        void setLoginButtonEnabled(boolean enabled);

    }

    interface Presenter extends BasePresenter2 {
        /**
         * openId receives the WeChat unionid from the activity.
         */
        void login(String openId, String loginType, String accessToken, String refreshToken, String avatarAddress, String loginName, String inviteOwnerId, String gender);

        void checkVersion();

        void loadServerConfig();
    }
}
