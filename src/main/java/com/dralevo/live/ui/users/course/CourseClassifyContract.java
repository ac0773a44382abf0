/*
 * Declares the view and presenter interfaces for the course category screen: the presenter loads a
 * category list and exposes it through getClassifies, and the view supplies initListeners.
 */
package com.dralevo.live.ui.users.course;

import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

interface CourseClassifyContract {

    interface CourseClassifyView extends BaseView {
        void initListeners();
    }

    interface CourseClassifyPresenter extends BasePresenter2 {

        List<CourseClassifyEntity.CourseClassifyBean> getClassifies();

        void loadClassifies();

    }
}
