package com.dralevo.live.ui.users.course;

import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.base.BasePresenter;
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
                .a(new TokenExpiredFilter())
                .b(schedulers.ioScheduler())
                .a(schedulers.mainThreadScheduler())
                .a((Predicate<BaseEntity<CourseClassifyEntity>>) entity -> {
                    boolean predicated = true;
                    if (!entity.isSuccess() || entity.res_data == null) {
                        predicated = false;
                        classifies.clear();
                        view.initListeners();
                    }
                    return predicated;
                })
                .c(entity -> entity.res_data.classify_info)
                .a(resData -> {
                            classifies.clear();
                            if (resData != null && resData.size() > 0) {
                                classifies.addAll(resData);
                            }
                            view.initListeners();
                        },
                        throwable -> {
                            classifies.clear();
                            view.initListeners();
                        });
        addDisposable(sub);
    }

}
