/*
 * Defines the contract between the live-list screen and its presenter. The view exposes one
 * refresh callback. The presenter owns three lists (courses, series and live courses), their
 * paging flags, a combined load state, and the actions that change single items.
 */
package com.dralevo.live.ui.live;

import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

public interface LiveContract {

    interface LiveListView extends BaseView {
        void initListeners();
    }

    interface LiveListPresenter extends BasePresenter2 {
        int getState();

        void loadCourses(boolean refresh);

        void loadSeries();

        void loadLiveCourses(boolean refresh);

        boolean hasMoreCourses();

        boolean hasMoreLiveCourses();

        List<CoursesEntity.Course> getCourses();

        List<SeriesBean> getSeriesList();

        List<CoursesEntity.Course> getLiveCourses();

        // 切换专辑上下架状态
        void toggleSeriesUpdown(SeriesBean series);

        // 切换课程上下架状态
        void toggleCourseUpdown(CoursesEntity.Course course);

        // 发布专辑
        void publishSeries(final SeriesBean bean);

        // 结束直播
        void endLiveCourse(CoursesEntity.Course course);

        boolean isEmptyHidden();

        /**
         * Changing this switches which list the fragment pages through when scrolling.
         */
        void setEmptyHidden(boolean emptyHidden);
    }
}
