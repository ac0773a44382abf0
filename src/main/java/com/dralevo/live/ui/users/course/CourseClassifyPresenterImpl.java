/*
 * Fetches the course category list from AppApi on the io scheduler and handles the result on the
 * main-thread scheduler, writing it into the one list that getClassifies returns. Every outcome of
 * loadClassifies that reaches the filter or subscriber (a failed response, null data, an error, or
 * success) ends by rewriting that list and calling view.initListeners. The subscription is handed
 * to the base class through addDisposable.
 */
package com.dralevo.live.ui.users.course;

import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class CourseClassifyPresenterImpl extends BasePresenter implements CourseClassifyContract.CourseClassifyPresenter {

    private CourseClassifyContract.CourseClassifyView view;
    private SchedulerProvider schedulers;
    private AppApi apiService;
    /**
     * Filled only by loadClassifies; getClassifies returns this same instance, so callers see
     * later reloads in place rather than a snapshot.
     */
    private ArrayList<CourseClassifyEntity.CourseClassifyBean> classifies;

    CourseClassifyPresenterImpl(CourseClassifyContract.CourseClassifyView view, AppApi apiService, SchedulerProvider schedulers) {
        this.view = view;
        this.apiService = apiService;
        this.schedulers = schedulers;
        classifies = new ArrayList<>();
    }

    @Override
    public List<CourseClassifyEntity.CourseClassifyBean> getClassifies() {
        return classifies;
    }

    @Override
    public void loadClassifies() {
        Disposable sub = apiService.getCourseClassify()
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<CourseClassifyEntity>>) entity -> {
                    // A failed or data-less response is dropped here, so this branch has to empty
                    // the list and call the view itself; letting it through would make the map
                    // below dereference a null res_data.
                    boolean predicated = true;
                    if (!entity.isSuccess() || entity.res_data == null) {
                        predicated = false;
                        classifies.clear();
                        view.initListeners();
                    }
                    return predicated;
                })
                .map(entity -> entity.res_data.classify_info)
                .subscribe(resData -> {
                            // Clearing before adding makes each load replace the list instead of
                            // appending to it; a null or empty classify_info leaves it empty.
                            classifies.clear();
                            if (resData != null && resData.size() > 0) {
                                classifies.addAll(resData);
                            }
                            view.initListeners();
                        },
                        throwable -> {
                            // On error the list is emptied rather than kept, the same as the
                            // failure branch in the filter.
                            classifies.clear();
                            view.initListeners();
                        });
        addDisposable(sub);
    }

}
