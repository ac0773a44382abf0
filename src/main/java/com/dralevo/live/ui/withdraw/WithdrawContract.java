/*
 * Declares the withdrawal screen's presenter/view pair: the view's only callback receives the
 * loaded withdrawal info, and the presenter adds nothing to its base.
 */
package com.dralevo.live.ui.withdraw;

import com.dralevo.live.entity.WithdrawEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface WithdrawContract {

    interface Presenter extends BasePresenter2 {

    }

    interface View2 extends BaseView {

        void showWithdrawInfo(WithdrawEntity data);

    }
}
