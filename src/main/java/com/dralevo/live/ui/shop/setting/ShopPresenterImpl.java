/*
 * Sends a partial shop update for the shop setting screens and reports the outcome to the view on
 * the main thread. Progress is dismissed on each reported outcome. A success passes the view a map
 * of the given fields keyed shop_logo_url, shop_name and shop_remark; a server error shows its
 * message and a network error a generic toast.
 */
package com.dralevo.live.ui.shop.setting;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

class ShopPresenterImpl extends BasePresenter implements ShopSettingContract.ShopPresenter{

    private ShopSettingContract.ShopView view;

    private CourseApi api;

    private SchedulerProvider scheduler;

    ShopPresenterImpl(ShopSettingContract.ShopView shopView, CourseApi api, SchedulerProvider scheduler) {
        this.view = shopView;
        this.api = api;
        this.scheduler = scheduler;
    }

    @Override
    public void updateShop(String shopLogoUrl, String shopName, String shopRemark){
        Disposable disposable = api.updateCourseStatus(shopLogoUrl, shopName, shopRemark)
                .filter(new TokenExpiredFilter())
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(entity -> {
                    view.dismissProgress();
                    if(entity.isSuccess()) {
                        // Null arguments are left out, so the view can tell which fields changed
                        // and update only those in its cache.
                        Map<String, String> hashMap = new HashMap<>();
                        if(shopLogoUrl != null) {
                            hashMap.put("shop_logo_url", shopLogoUrl);
                        }
                        if(shopName != null) {
                            hashMap.put("shop_name", shopName);
                        }
                        if(shopRemark != null) {
                            hashMap.put("shop_remark", shopRemark);
                        }
                        view.onShopInfoLoaded(hashMap);
                    }else{
                        view.showToast(entity.msg);
                    }
                }, e -> {
                    e.printStackTrace();
                    view.dismissProgress();
                    view.showToast(view.getString(R.string.network_error));
                });
        // Registered with the base presenter so the request can be disposed along with it.
        addDisposable(disposable);
    }
}
