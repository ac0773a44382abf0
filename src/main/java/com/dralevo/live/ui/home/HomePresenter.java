/*
 * Asks the server whether a newer app version exists and passes it to the home view. checkVersion
 * subscribes on the provider's IO scheduler, observes on its main-thread scheduler, and adds the
 * subscription to the base presenter's disposables. A version is shown only when the response
 * succeeds and has a version_info with a non-empty version_url. Otherwise a short toast is shown
 * instead.
 */
package com.dralevo.live.ui.home;

import android.text.TextUtils;

import com.dralevo.live.data.AppApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

class HomePresenter extends BasePresenter implements HomeContract.Presenter {
    private HomeContract.View2 view;
    private AppApiImpl versionApi;
    private SchedulerProvider schedulers;

    /**
     * The scheduler provider is passed in, so the caller decides which threads checkVersion runs
     * and delivers on.
     */
    HomePresenter(HomeContract.View2 view, AppApiImpl versionApi, SchedulerProvider scheduleProvider) {
        this.view = view;
        this.versionApi = versionApi;
        this.schedulers = scheduleProvider;
    }

    @Override
    public void onUpdateClicked() {

    }

    @Override
    public void checkVersion() {
        SimpleObserver observer = new SimpleObserver() {

            @Override
            public void onNext(Object t1) {
                onVersionSuccess((BaseEntity<VersionEntity>) t1);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }


            public void onVersionSuccess(BaseEntity<VersionEntity> versionEntity) {
                super.onNext(versionEntity);
                // There are two distinct toasts: one when the server reports failure, and one when
                // the call succeeds but lists no downloadable version.
                if (versionEntity.isSuccess()) {
                    VersionEntity resData = versionEntity.res_data;
                    if (resData != null && resData.version_info != null && !TextUtils
                            .isEmpty(resData.version_info.version_url)) {
                        view.showVersion(resData.version_info);
                    } else {
                        LogUtil.toast("无新版本");
                    }
                } else {
                    LogUtil.toast("获取更新信息失败");
                }
            }
        };
        // Results are observed on the main-thread scheduler, so view.showVersion and the toasts
        // run on the UI thread.
        ServiceProvider.getGroupApi().checkVersion("1").subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(observer);
    }
}
