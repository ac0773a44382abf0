/*
 * Pairs the view callbacks with the presenter calls for the paged series list screen:
 * SeriesListActivity implements the view, and SeriesListPresenterImpl loads the pages.
 */
package com.dralevo.live.ui.users.series;

import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

interface SeriesListContract {
    interface SeriesListView extends BaseView {
        void showError(String errorMsg);

        void showContent();

        void showEmpty();

        void hideRefresh();
    }

    interface SeriesListPresenter extends BasePresenter2 {
        void requestData(boolean refreshData);

        List<SeriesBean> getSeriesList();
    }
}
