/*
 * Loads the live course each time the screen resumes and keeps it for the view to read through
 * getCourse. The result is moved to the main thread before any view call. The view's initListeners
 * runs after a usable response, an unusable one and an error alike, so the view can set itself up
 * whether or not a course arrived.
 */
package com.dralevo.live.ui.shop.houtai;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

class LivingCoursePresenterImpl extends BasePresenter implements LivingCourseContract.LivingCoursePresenter {

    /**
     * Null until a load succeeds; a later failed load leaves the previous course in place.
     */
    private CoursesEntity.Course course;

    private LivingCourseContract.LivingCourseView view;

    private CourseApi api;

    private SchedulerProvider scheduler;

    LivingCoursePresenterImpl(LivingCourseContract.LivingCourseView view, CourseApi api, SchedulerProvider scheduler){
        this.view = view;
        this.api = api;
        this.scheduler = scheduler;
    }

    @Override
    public void onResume(){
        super.onResume();
        loadCourse();
    }

    public void loadCourse(){
        api.getLivingCourse()
                .filter(new TokenExpiredFilter())
                .observeOn(scheduler.mainThreadScheduler())
                .filter(entity -> {
                    if (entity.isSuccess() && entity.res_data != null) {
                        return true;
                    }
                    // Rejected responses still let the view finish setting up before the item is
                    // dropped.
                    view.initListeners();
                    return false;
                })
                .map(entity -> entity.res_data)
                .subscribe(entity -> {
                    course = entity.course_info;
                    view.initListeners();
                }, e -> {
                    e.printStackTrace();
                    view.showToast(view.getString(R.string.network_error));
                    view.initListeners();
                });
    }

    @Override
    public CoursesEntity.Course getCourse(){
        return course;
    }
}
