/*
 * Pairs a course-list view, which can show a list, an empty state or an error, with a presenter
 * type that has no methods of its own.
 */
package com.dralevo.live.ui.seriesdetail;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface SeriesCourseContract {

    interface CourseListView extends BaseView {

        void showList();

        void showEmpty();

        void showError(String msg);

    }

    interface CoursePresenter extends BasePresenter2 {

    }
}
