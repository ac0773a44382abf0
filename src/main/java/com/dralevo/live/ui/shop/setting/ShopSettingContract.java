/*
 * Contract shared by the shop setting screens: the presenter sends a partial shop update and the
 * view receives the changed fields as a map.
 */
package com.dralevo.live.ui.shop.setting;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.Map;

interface ShopSettingContract {

    interface ShopPresenter extends BasePresenter2 {

        void updateShop(String shopLogoUrl, String shopName, String shopRemark);

    }

    interface ShopView extends BaseView {

        void onShopInfoLoaded(Map<String, String> shopMap);

    }
}
