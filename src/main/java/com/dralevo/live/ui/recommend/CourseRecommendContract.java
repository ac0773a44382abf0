/*
 * Declares the calls between the recommended-course screen and its presenter: the presenter loads
 * and exposes the course list, and the view shows one of three outcomes.
 */
package com.dralevo.live.ui.recommend;

import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

interface CourseRecommendContract {

    interface Presenter extends BasePresenter2 {

        void loadData();

        List<HomePageRecommendEntity.RecommendBean> getCourses();
    }

    interface View2 extends BaseView {

        void showError(String msg);

        void showSuccess();

        void showEmpty();
    }
}
