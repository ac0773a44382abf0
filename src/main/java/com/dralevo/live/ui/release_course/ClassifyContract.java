/*
 * Declares the calls between the category chooser and its presenter: the presenter loads and
 * exposes categories, and the view shows success, empty or failure.
 */
package com.dralevo.live.ui.release_course;

import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

/**
 * 获取课程分类的MVP
 */

interface ClassifyContract {

    interface Presenter extends BasePresenter2 {

        void loadData();

        List<CourseClassifyEntity.CourseClassifyBean> getClassifies();
    }


    interface View2 extends BaseView {

        void showError(String msg);

        void showSuccess();

        void showEmpty();
    }
}
