/*
 * Defines how a course list screen and its presenter talk. The presenter loads a category,
 * refreshes it or pages it, and exposes its banner, recommend, series and course lists for the
 * adapter to read. The view is told to show success, empty or error, to redraw its footer, and
 * that paging has finished.
 */
package com.dralevo.live.ui.users.course;

import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.HomePageBannerEntity;
import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

public interface CourseContract {

    interface Presenter extends BasePresenter2 {
        /**
         * 根据ID加载课程信息
         */
        void loadCourses(String classifyId);

        /**
         * 刷新当前列表
         */
        void refresh();

        /**
         * 获取轮播图数据
         */
        List<HomePageBannerEntity.BannerBean> getBanners();

        /**
         * 获取推荐课程数据
         */
        List<HomePageRecommendEntity.RecommendBean> getRecommends();

        /**
         * 获取课程系列数据
         */
        List<SeriesBean> getSeries();

        /**
         * 获取课程数据
         */
        List<CoursesEntity.Course> getCourses();

        /**
         * Requests the next page; CourseClassifyFragment calls it at most once until
         * onLoadMoreFinished arrives.
         */
        void loadMore();
    }

    interface View2 extends BaseView {
        /**
         * 空数据时显示
         */
        void showEmpty();

        /**
         * 出错时显示
         */
        void showError();

        /**
         * CourseClassifyFragment handles this by redrawing one row, at position 1 or 0 depending
         * on whether banners exist.
         */
        void updateFooter();

        /**
         * 加载更多结束
         */
        void onLoadMoreFinished();

        /**
         * 加载成功
         */
        void showSuccess();
    }
}
