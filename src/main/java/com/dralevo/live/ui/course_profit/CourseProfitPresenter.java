/*
 * Fetches one course's profit record for the current shop and passes the result to the profit
 * view. loadProfit builds the request from the course id and the shop id in CommonDataManager's
 * cached shop info. Results are delivered on the Android main thread, and the subscription is
 * registered with the base presenter so it can be disposed along with it.
 */
package com.dralevo.live.ui.course_profit;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

class CourseProfitPresenter extends BasePresenter implements CourseProfitContract.ProfitActivityPresenter {

    private CourseProfitContract.ProfitActivityView view;
    private CourseApiImpl api;

    CourseProfitPresenter(CourseProfitContract.ProfitActivityView view) {
        this.view = view;
        api = ServiceProvider.getLiveApi();
    }

    @Override
    public void loadProfit(String courseId) {
        // The shop id is read when loading starts, so it reflects whatever shop info is cached at
        // that moment.
        api.getCourseProfit(courseId, CommonDataManager.getInstance().getShopInfoCache().getShopId(), 15L, null, "2").observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {

            @Override
            public void onNext(Object o) {
                // The observer is untyped, so the payload is cast to the profit response here
                // before dispatch.
                onSuccess((BaseEntity<CourseProfitEntity>) o);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(
                        d);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showToastRes(R.string.network_error);
            }

            public void onSuccess(BaseEntity<CourseProfitEntity> result) {
                super.onNext(result);
                // A response is shown only if the server flags success and carries data; otherwise
                // the server's own message is toasted.
                if (result.isSuccess() && result.res_data != null) {
                    view.showProfit(result.res_data);
                } else {
                    view.showToast(result.msg);
                }
            }
        });
    }
}
