/*
 * Pairs the slide manager's view and presenter: the presenter drives the snapshot, the Save button
 * and the progress text through PPTView.
 */
package com.dralevo.live.ui.ppt_manager;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

/**
 * PPt管理接口
 */
interface PPTManagerContract {

    interface PPTView extends BaseView {
        void initListeners();

        void setSaveEnabled(boolean b);

        void showProgressMessage(String message);
    }

    interface PPTPresenter extends BasePresenter2 {

    }
}
