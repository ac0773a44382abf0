/*
 * Contract between the home screen and its presenter: the view shows available version info, and
 * the presenter checks versions and handles update clicks.
 */
package com.dralevo.live.ui.home;

import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface HomeContract {
    interface View2 extends BaseView {
        void showVersion(VersionEntity.VersionInfo versionInfo);
    }

    interface Presenter extends BasePresenter2 {
        void onUpdateClicked();

        void checkVersion();
    }
}
