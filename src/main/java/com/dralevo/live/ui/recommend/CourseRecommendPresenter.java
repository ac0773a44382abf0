/*
 * Fetches the recommended courses on each loadData call and reports the result to the view. The
 * response passes a token filter and is fetched on the io scheduler. On the main thread it is
 * checked for success, reduced to its course list and copied into courses, which the adapter reads
 * directly. A response that reaches the subscriber ends in showSuccess, showEmpty, or showError
 * with a server or network message.
 */
package com.dralevo.live.ui.recommend;

import com.dralevo.live.R;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class CourseRecommendPresenter extends BasePresenter implements CourseRecommendContract.Presenter {

    private AppApi api;
    private SchedulerProvider schedulers;
    private CourseRecommendContract.View2 view;
    /**
     * Created once, then only cleared and refilled and never replaced, because the adapter keeps
     * this same reference.
     */
    private List<HomePageRecommendEntity.RecommendBean> courses;

    /**
     * Cleared when the last response held fewer than pageSize courses or none at all.
     */
    private boolean hasMore;
    private final int pageSize = 20;
    private int requestCount;

    CourseRecommendPresenter(CourseRecommendContract.View2 view, AppApi api, SchedulerProvider schedulerProvider, int recommendCount) {

        this.view = view;
        this.api = api;
        this.schedulers = schedulerProvider;
        this.courses = new ArrayList<>();
        // Falls back to 30 when the stored count is zero or negative.
        this.requestCount = recommendCount > 0 ? recommendCount : 30;
    }

    @Override
    public void loadData() {

        // Reset before each request, so every refresh starts by assuming more data exists.
        hasMore = true;
        Disposable subscribe = api.getHomeRecommend(requestCount, null, null)
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter(new Predicate<BaseEntity<HomePageRecommendEntity>>() {
                    @Override
                    public boolean test(BaseEntity<HomePageRecommendEntity> entity) throws Exception {

                        // A failed response, or one without a body, is reported as a server error
                        // and dropped here, so map never sees a null res_data.
                        if (entity.isSuccess() && entity.res_data != null) {
                            return true;
                        }
                        view.showError(view.getString(R.string.server_error));
                        return false;
                    }
                })
                .map(new Function<BaseEntity<HomePageRecommendEntity>, List<HomePageRecommendEntity.RecommendBean>>() {
                    @Override
                    public List<HomePageRecommendEntity.RecommendBean> apply(BaseEntity<HomePageRecommendEntity> entity) throws Exception {

                        return entity.res_data.recommend_courses;
                    }
                })
                .subscribe(new Consumer<List<HomePageRecommendEntity.RecommendBean>>() {
                    @Override
                    public void accept(List<HomePageRecommendEntity.RecommendBean> list) throws Exception {

                        if (list != null && list.size() > 0) {
                            courses.clear();
                            courses.addAll(list);
                            // With requestCount 30 and 12 courses returned, 12 < 20 clears
                            // hasMore; with 25 returned, it stays true.
                            if (list.size() < pageSize) {
                                hasMore = false;
                            }
                            view.showSuccess();
                        } else {
                            hasMore = false;
                            view.showEmpty();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        throwable.printStackTrace();
                        // Errors thrown anywhere in the chain end up here and are shown as a
                        // network error, unlike the responses rejected by the filter above.
                        view.showError(view.getString(R.string.network_error));
                    }
                });
        addDisposable(subscribe);
    }

    @Override
    public List<HomePageRecommendEntity.RecommendBean> getCourses() {

        return courses;
    }
}
