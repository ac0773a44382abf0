/*
 * MVP contract for the shop income list; the view hides its loading indicator on request.
 */
package com.dralevo.live.ui.shop.houtai;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface ShopIncomeContract {

    interface ShopIncomePresenter extends BasePresenter2 {
    }

    interface ShopIncomeView extends BaseView {

        void hideLoading();
    }
}
