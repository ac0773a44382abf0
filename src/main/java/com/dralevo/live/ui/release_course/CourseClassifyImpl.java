/*
 * Fetches the course category list on each loadData call and keeps the latest result in a list
 * that the view reads back through getClassifies. The reply passes a token-expiry filter, is
 * requested on the I/O scheduler and handled on the main thread. A failed reply or one without a
 * body reports a server error, and a thrown error reports a network error. Otherwise the list is
 * replaced, and the view is shown as success or empty.
 */
package com.dralevo.live.ui.release_course;

import com.dralevo.live.R;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class CourseClassifyImpl extends BasePresenter implements ClassifyContract.Presenter {
    private ClassifyContract.View2 view;
    private AppApi apiService;
    private SchedulerProvider schedulers;

    /**
     * The same list instance is kept for the presenter's lifetime and is cleared and refilled in
     * place, so a caller holding the returned reference sees each update.
     */
    private List<CourseClassifyEntity.CourseClassifyBean> classifies;

    CourseClassifyImpl(ClassifyContract.View2 view, AppApi apiService, SchedulerProvider schedulers) {
        this.view = view;
        this.apiService = apiService;
        this.schedulers = schedulers;
        classifies = new ArrayList<>();
    }

    @Override
    public void loadData() {
        addDisposable(apiService.getCourseClassify()
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<CourseClassifyEntity>>) entity -> {
                    boolean can;
                    if (entity.isSuccess() && (entity.res_data != null)) {
                        can = true;
                    } else {
                        can = false;
                        view.showError(view.getString(R.string.server_error));
                    }
                    return can;
                })
                .map(entity -> entity.res_data.classify_info)
                .subscribe((Consumer<List<CourseClassifyEntity.CourseClassifyBean>>) categoryInfos -> {
                    // The list is cleared before the size check, so an empty or null reply also
                    // drops the categories from an earlier load.
                    classifies.clear();
                    if (categoryInfos != null && categoryInfos.size() > 0) {
                        classifies.addAll(categoryInfos);
                        view.showSuccess();
                    } else {
                        view.showEmpty();
                    }
                }, (Consumer<Throwable>) throwable -> {
                    throwable.printStackTrace();
                    view.showError(view.getString(R.string.network_error));
                }));
    }

    @Override
    public List<CourseClassifyEntity.CourseClassifyBean> getClassifies() {
        return classifies;
    }
}
