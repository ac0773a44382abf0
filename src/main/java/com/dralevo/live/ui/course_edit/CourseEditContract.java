/*
 * Declares the contract between the course edit screens and their presenter. The presenter loads
 * details when started, ends a course or saves edited fields, and the view receives the loaded
 * details or the ended signal.
 */
package com.dralevo.live.ui.course_edit;

import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface CourseEditContract {

    interface EditPresenter extends BasePresenter2 {

        void start();

        void endCourse(String courseId);

        void editCourse(String courseId, String courseTitle, long courseStartTime,
                        String courseRemark, String courseImage, String coursePassword,
                        String shopId, String updateTime);
    }

    interface EditView extends BaseView {

        void onCourseDetailLoaded(CourseDetailsEntity courseDetails);

        void onCourseEnded();

    }

}
