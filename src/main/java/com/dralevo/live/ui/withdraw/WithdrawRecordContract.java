/*
 * Declares the withdrawal-record presenter/view pair: the view exposes callbacks for page state
 * and the paging footer, and the presenter adds nothing to its base.
 */
package com.dralevo.live.ui.withdraw;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface WithdrawRecordContract {

    interface Presenter extends BasePresenter2 {

    }

    interface View2 extends BaseView {

        void finishRefresh();

        void setNoMoreData();

        void showEmpty();

        void showError();

        void showContent();
    }
}
