/*
 * Ties the course detail view to its presenter: the presenter delivers loaded details and signals
 * entry to the live room through ViewContract.
 */
package com.dralevo.live.ui.course_detail;

import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface CourseDetailContract {
    interface ViewContract extends BaseView {

        void showCourseDetail(CourseDetailsEntity courseDetailEntity);

        void onEnterLiveRoom();
    }

    interface PresenterContract extends BasePresenter2 {

    }
}
