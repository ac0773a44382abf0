/*
 * Loads course classifications into a list that the view reads back after showList, and deletes a
 * course by chaining two server calls. loadClassify drops token-expired replies, reports server
 * failures through showError, and refills the list when the reply succeeds. deleteCourse calls
 * setCourseStatus first and calls createCourse only if that succeeds. Success closes the view and
 * posts an event that carries the course id. Both chains hand their Disposable to the base
 * presenter through addDisposable.
 */
package com.dralevo.live.ui.seriesdetail;

import com.dralevo.live.R;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*
 * 课程分类列表与删除课程
 */

class SeriesCoursePresenter extends BasePresenter implements SeriesCourseContract.CoursePresenter {

    private SeriesCourseContract.CourseListView courseView;

    //课程数据模型访问层接口，提供网络访问方法
    private AppApi courseApi;

    //删除课程使用的接口
    private CourseApiImpl seriesApi;

    //调度器
    private SchedulerProvider scheduler;

    /**
     * Owned by the presenter and refilled in place, so the instance that getClassifyList returns
     * also reflects later reloads.
     */
    private List<CourseClassifyEntity.CourseClassifyBean> classifyList;

    /**
     * @param courseView   课程列表的view
     * @param scheduler    调度器
     */
    SeriesCoursePresenter(SeriesCourseContract.CourseListView courseView, SchedulerProvider scheduler) {
        this.courseView = courseView;
        courseApi = ServiceProvider.getGroupApi();
        seriesApi = ServiceProvider.getLiveApi();
        this.scheduler = scheduler;
        classifyList = new ArrayList<>();
    }

    /**
     * 请求课程类别列表数据
     */
    public void loadClassify() {
        addDisposable(courseApi.getCourseClassify()
                .filter(new TokenExpiredFilter())
                .subscribeOn(scheduler.ioScheduler())
                .observeOn(scheduler.mainThreadScheduler())
                .filter(entity -> {
                    // This filter runs after observeOn, so showError is called on the main thread.
                    // Returning false ends the chain before subscribe, so neither showList nor
                    // showEmpty fires.
                    boolean result = true;
                    if (entity.isSuccess() && entity.res_data != null) {
                    } else {
                        result = false;
                        courseView.showError(courseView.getString(R.string.server_error));
                    }
                    return result;
                })
                .map(entity -> {
                    return entity.res_data.classify_info;
                })
                .subscribe(data -> {
                    // The list is cleared before the check, so an empty reply also wipes the
                    // earlier list before showEmpty.
                    classifyList.clear();
                    if (data != null && data.size() > 0) {
                        classifyList.addAll(data);
                        courseView.showList();
                    } else {
                        courseView.showEmpty();
                    }
                }, throwable -> {
                    // Transport and parse failures end here and are shown as a network error, not
                    // the server error used in the filter above.
                    throwable.printStackTrace();
                    courseView.showError(courseView.getString(R.string.network_error));
                }));
    }

    /**
     * 返回课程类别列表数据
     * @return 课程类别列表数据
     */
    public List<CourseClassifyEntity.CourseClassifyBean> getClassifyList() {
        return classifyList;

    }

    /**
     * 删除课程
     *
     * @param courseId         课程Id
     * @param courseType       课程类型
     * @param coursePrice      课程价格
     * @param coursePassword   课程密码
     * @param updown           上下架
     * @param classifyId       课程分类id
     */
    public void deleteCourse(final String courseId, final String courseType, final String coursePrice, String coursePassword, final String updown, final String classifyId) {
        // The first call sends status "1" with no third argument. The reply must succeed before
        // createCourse runs with the caller's fields. The Disposable is stored through onSubscribe
        // below.
        seriesApi.setCourseStatus("1", courseId, null)
                .observeOn(scheduler.mainThreadScheduler())
                .filter(t -> {
                    // On a failed first reply the progress is dismissed and the server message is
                    // shown. The false result stops the chain, so createCourse is never sent and
                    // onNext never runs.
                    boolean result = false;
                    if (t.isSuccess()) {
                        result = true;
                    } else {
                        courseView.dismissProgress();
                        courseView.showToast(t.msg);
                    }
                    return result;
                }).flatMap((Function<BaseEntity<Map<String, String>>, ObservableSource<BaseEntity<Map<String, String>>>>) t -> {
            return seriesApi.createCourse(courseId, updown, classifyId, courseType, coursePrice, coursePassword);
        })
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        SeriesCoursePresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in either request ends here, so this progress dismissal covers
                        // both steps.
                        super.onError(e);
                        courseView.dismissProgress();
                        courseView.showToast(courseView.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity<Map<String, String>> t) {
                        super.onNext(t);
                        courseView.dismissProgress();
                        if (t.isSuccess()) {
                            //成功
                            courseView.showToast(courseView.getString(R.string.operate_success));
                            // The event key "edit_series_remove_course" with the course id is
                            // handled in SeriesDetailActivity, which drops that course from its
                            // list and lowers its count.
                            courseView.finish();
                            EventEntity event = new EventEntity("edit_series_remove_course", courseId);
                            EventBus.getDefault().post(event);
                        } else {
                            courseView.showToast(t.msg);
                        }
                    }
                });
    }

}
