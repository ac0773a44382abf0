/*
 * Pairs the series picker screen with its presenter: the view receives load, empty, error, redraw
 * and finish callbacks, and the presenter pages and toggles the series list and adds a course to a
 * series.
 */
package com.dralevo.live.ui.series_select;

import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

interface SelectSeriesContract {
    interface SeriesView extends BaseView {
        void initListeners();

        void showEmpty();

        void showError(String error);

        void refreshRows();

        void finishWithSelection();
    }

    interface SeriesPresenter extends BasePresenter2 {
        void loadMore();

        List<SeriesBean> getSeries();

        SeriesBean getSelectedSeries();

        void toggleSeries(SeriesBean item);

        void addToSeries(String courseId);
    }
}
