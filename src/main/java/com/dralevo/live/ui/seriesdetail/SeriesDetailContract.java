/*
 * Declares the series-detail screen's view callbacks and the per-course actions (toggle shelf,
 * remove from series, end live). SeriesDetailActivity gives its presenter to the course adapter as
 * the series listener.
 */
package com.dralevo.live.ui.seriesdetail;

import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

public interface SeriesDetailContract {

    interface SeriesDetailView extends BaseView {

        void showSeriesDetail(SeriesDetailEntity detail);

        void showCourseList();

        void hideLoading();

    }

    interface CourseItemListener extends BasePresenter2 {

        void onToggleShelf(CoursesEntity.Course course);

        void onRemoveFromSeries(CoursesEntity.Course course);

        void onEndLive(CoursesEntity.Course course);
    }
}
