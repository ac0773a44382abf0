/*
 * Fetches withdrawal info from the live API and hands successful results to the view on the main
 * thread. Each loadWithdrawInfo call starts a new request and registers its disposable with the
 * base presenter through addDisposable. Nothing reaches the view unless the response succeeds and
 * carries data.
 */
package com.dralevo.live.ui.withdraw;

import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.WithdrawEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 功能: 提现
 */

class WithdrawPresenter extends BasePresenter implements WithdrawContract.Presenter {

    private WithdrawContract.View2 view;
    private CourseApi api;

    WithdrawPresenter(WithdrawContract.View2 view) {
        this.view = view;
        // The API is looked up once per presenter and reused for every load.
        api = ServiceProvider.getLiveApi();
    }

    public void loadWithdrawInfo() {
        // Only delivery moves to the main thread; the thread the request runs on is left to what
        // getWithdrawInfo returns.
        api.getWithdrawInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseEntity<WithdrawEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        WithdrawPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseEntity<WithdrawEntity> data) {
                        super.onNext(data);
                        // Failed or empty responses are ignored, so the screen keeps what it
                        // showed before. Errors likewise reach only the base observer.
                        if (data.isSuccess() && data.res_data != null) {
                            view.showWithdrawInfo(data.res_data);
                        }
                    }
                });
    }
}
