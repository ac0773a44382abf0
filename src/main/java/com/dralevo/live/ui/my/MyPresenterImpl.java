/*
 * Fetches the user profile each time the presenter starts and pushes it to the view. The request
 * runs on the provider's IO scheduler, is observed on the main thread and passes through
 * TokenExpiredFilter. A successful reply with data first updates the shared user info cache
 * (avatar, nickname stored as shop name, and update time), then calls renderUserInfo. Errors are
 * only printed.
 */
package com.dralevo.live.ui.my;

import com.dralevo.live.data.UserApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;

/**
 * 个人中心
 */

class MyPresenterImpl extends BasePresenter implements MyContract.MyPresenterContract {
    private MyContract.MyView view;
    private UserApi userApi;
    private SchedulerProvider scheduler;

    MyPresenterImpl(MyContract.MyView view, UserApi userApi, SchedulerProvider scheduler) {
        this.view = view;
        this.userApi = userApi;
        this.scheduler = scheduler;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadUserInfo();
    }

    public void loadUserInfo() {
        Disposable loadUserInfoObserver = userApi.getUserInfo().subscribeOn(scheduler.ioScheduler())
                .observeOn(scheduler.mainThreadScheduler())
                .filter(new TokenExpiredFilter())
                .subscribe(this::processUserInfo, Throwable::printStackTrace);
        addDisposable(loadUserInfoObserver);
    }

    private void processUserInfo(BaseEntity<UserInfoEntity> resp) {
        // Failed replies, or replies without res_data, change neither the cache nor the view.
        if (resp.isSuccess() && resp.res_data != null) {
            CommonDataManager.UserInfoCache cache = CommonDataManager.getInstance().getUserInfoCache();
            cache.setAvatarAddress(resp.res_data.avatar_address);
            cache.setShopName(resp.res_data.nick_name);
            cache.setUpdateTime(resp.res_data.update_time);
            view.renderUserInfo(resp.res_data);
        }
    }
}
