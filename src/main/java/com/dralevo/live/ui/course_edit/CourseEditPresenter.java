/*
 * Drives course editing against the course API: it loads a course's details into the view, ends a
 * course, and saves either the title and time fields or just the remark. Each call subscribes to
 * an RxJava stream observed on the main-thread scheduler and registers its Disposable with the
 * base presenter. Results arrive wrapped in BaseEntity; end and save refusals show the server
 * message as a toast. Successful saves are not pushed to the view but broadcast on the default
 * EventBus as a partial CourseDetailsEntity. The course id given at construction is read only by
 * loadCourseDetail.
 */
package com.dralevo.live.ui.course_edit;

import android.util.Log;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class CourseEditPresenter extends BasePresenter implements CourseEditContract.EditPresenter {

    private static final String TAG = CourseEditPresenter.class.getSimpleName();

    private CourseApiImpl courseService;
    private SchedulerProvider scheduler;

    private CourseEditContract.EditView view;
    /**
     * Course whose details loadCourseDetail fetches; endCourse and the edit methods take their own
     * id argument instead.
     */
    private String courseId;

    CourseEditPresenter(String courseId, CourseEditContract.EditView view, CourseApiImpl service,
                        SchedulerProvider scheduler) {
        this.courseService = service;
        this.scheduler = scheduler;

        this.courseId = courseId;
        this.view = view;
    }

    @Override
    public void start() {
        super.start();
        // Loading begins as soon as the presenter is started; the contract has no separate load
        // call.
        loadCourseDetail();
    }

    /**
     * Hands details to the view only when the response succeeds and carries data, and dismisses
     * progress in every outcome. endCourse also re-runs it when ending is refused, so the screen
     * shows the course's current state.
     */
    public void loadCourseDetail() {
        courseService.getCourseDetails(courseId)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is untyped, so the payload is cast to the response wrapper
                        // this endpoint returns.
                        handleResult((BaseEntity<CourseDetailsEntity>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registering the subscription lets the base presenter dispose it together
                        // with the presenter's other calls.
                        CourseEditPresenter.this.addDisposable(d);
                    }

                    // 课程详情
                    public void handleResult(BaseEntity<CourseDetailsEntity> result) {
                        super.onNext(result);
                        view.dismissProgress();
                        // A successful response with null data is dropped without notice: progress
                        // is dismissed but the view is not updated.
                        if (result.isSuccess() && result.res_data != null) {
                            view.onCourseDetailLoaded(result.res_data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.dismissProgress();
                    }
                });
    }

    // 结束课程
    @Override
    public void endCourse(String courseId) {
        // Subscribed on the IO scheduler and observed on the main thread, so the request work and
        // the view callbacks run on separate threads.
        courseService.getCourseSettings(courseId)
                .subscribeOn(scheduler.ioScheduler())
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseEntity<Map<String, String>>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        CourseEditPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure shows the generic network error, whereas a refusal
                        // from the server, handled below, shows the server's own message.
                        super.onError(e);
                        view.showToastRes(R.string.network_error);
                        view.dismissProgress();
                    }

                    public void handleResult(BaseEntity<Map<String, String>> result) {
                        super.onNext(result);
                        view.dismissProgress();

                        if (result.isSuccess()) {
                            view.showToastRes(R.string.course_ended);
                            view.onCourseEnded();
                        } else {
                            // On refusal the details are reloaded before the message is shown, so
                            // the view reflects the course's actual state.
                            loadCourseDetail();
                            view.showToast(result.msg);
                        }
                    }
                });
    }

    // 编辑课程标题/上课时间
    @Override
    public void editCourse(String courseId, String courseTitle, long courseStartTime, String courseRemark,
                           String courseImage, String coursePassword, String shopId, String updateTime) {
        // Sends every editable field together with updateTime, the course's last known update
        // time. CourseTitleActivity passes only a title and update time, with 0 and null for the
        // rest.
        courseService.saveCourse(courseId, courseTitle, courseStartTime, courseRemark,
                courseImage, coursePassword, shopId, updateTime)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseEntity<Map<String, String>>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        CourseEditPresenter.this.addDisposable(d);
                    }

                    public void handleResult(BaseEntity<Map<String, String>> result) {
                        super.onNext(result);
                        // Neither branch dismisses progress, and on success the view is not called
                        // at all; the result reaches other screens only through the event.
                        if (result.isSuccess()) {
                            Log.d(TAG, "onNext: 课程编辑成功");

                            // The edited values are packed into a fresh CourseDetailsEntity posted
                            // as COURSE_REFRESH_UI; subscribers get only these fields, with the
                            // rest left at defaults.
                            CourseDetailsEntity courseDetails = new CourseDetailsEntity();
                            courseDetails.course_info = new CourseDetailsEntity.CourseDetail();
                            // Carries the update_time returned by the server rather than the one
                            // that was sent.
                            courseDetails.course_info.update_time = result.res_data.get("update_time");
                            courseDetails.course_info.course_title = courseTitle;
                            courseDetails.course_info.live_start_time = courseStartTime;
                            courseDetails.course_info.course_remark = courseRemark;
                            courseDetails.course_info.course_image = courseImage;
                            courseDetails.course_info.course_password = coursePassword;
                            EventBus.getDefault().post(new EventEntity("COURSE_REFRESH_UI", courseDetails));
                        } else {
                            Log.d(TAG, "onNext: 课程编辑失败");
                            view.showToast(result.msg);
                        }
                    }
                });
    }

    /**
     * Saves only the remark: every other field goes out as null or 0, and on success a
     * course_remark event carries the remark and the returned update time.
     */
    public void editCourseRemark(String courseId, String courseRemark, String updateTime) {
        courseService.saveCourse(courseId, null, 0L, courseRemark,
                null, null, null, updateTime)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseEntity<Map<String, String>>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        CourseEditPresenter.this.addDisposable(d);
                    }

                    public void handleResult(BaseEntity<Map<String, String>> result) {
                        super.onNext(result);
                        if (result.isSuccess()) {
                            Log.d(TAG, "onNext: 课程简介编辑成功");

                            CourseDetailsEntity courseDetails = new CourseDetailsEntity();
                            courseDetails.course_info = new CourseDetailsEntity.CourseDetail();
                            courseDetails.course_info.update_time = result.res_data.get("update_time");
                            courseDetails.course_info.course_title = null;
                            courseDetails.course_info.live_start_time = 0L;
                            courseDetails.course_info.course_remark = courseRemark;
                            courseDetails.course_info.course_image = null;
                            courseDetails.course_info.course_password = null;
                            EventBus.getDefault().post(new EventEntity("course_remark", courseDetails));
                        } else {
                            Log.d(TAG, "onNext: 课程简介编辑失败");
                            view.showToast(result.msg);
                        }
                    }
                });
    }
}
