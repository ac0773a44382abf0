/*
 * Asks the server for an app update and reports the result to a VersionListener. checkVersion
 * subscribes on the provider's I/O scheduler and observes on its main-thread scheduler, so
 * listener calls and toasts run on the main thread. The subscription's disposable is registered
 * with the base presenter.
 */
package com.dralevo.live.ui.app_setting;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

class VersionPresenter extends BasePresenter {

    private static final String TAG = VersionPresenter.class.getSimpleName();
    private VersionContract.VersionListener listener;
    private AppApi apiService;
    private SchedulerProvider schedulers;

    VersionPresenter(VersionContract.VersionListener listener, AppApi apiService, SchedulerProvider schedulers) {
        this.listener = listener;
        this.apiService = apiService;
        this.schedulers = schedulers;
    }

    /**
     * The context is used only for toasts and is held by the observer until the request ends.
     */
    public void checkVersion(final Context context) {
        SimpleObserver<BaseEntity<VersionEntity>> subscriber =
                new SimpleObserver<BaseEntity<VersionEntity>>() {

                    @Override
                    public void onNext(BaseEntity<VersionEntity> versionEntityBaseEntity) {
                        super.onNext(versionEntityBaseEntity);
                        if (versionEntityBaseEntity.isSuccess()) {
                            VersionEntity versionEntity = versionEntityBaseEntity.res_data;
                            // A null entity, null version_info or empty version_url all mean no
                            // update. Loading is hidden first, then onAlreadyNewest is called.
                            if (versionEntity == null || versionEntity.version_info == null || TextUtils.isEmpty(versionEntity.version_info.version_url)) {
                                LogUtil.info("无新版本");
                                listener.hideLoading();
                                listener.onAlreadyNewest();
                                return;
                            }
                            // An update counts as found only when version_url is non-empty;
                            // loading is hidden before onNewVersion so the checking dialog is gone
                            // first.
                            listener.hideLoading();
                            listener.onNewVersion(versionEntity.version_info);
                        } else {
                            LogUtil.info("获取更新信息失败");
                            ToastUtil.showToast(context, versionEntityBaseEntity.msg);
                            listener.hideLoading();
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Hands the subscription to the presenter so it is tracked with its other
                        // disposables.
                        VersionPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any stream error hides loading and shows the exception's text in a short
                        // toast.
                        super.onError(e);
                        listener.hideLoading();
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                };
        apiService.checkVersion("1")
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(subscriber);
    }

}
