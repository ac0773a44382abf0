/*
 * Declares the contracts for the earnings screens. The activity presenter loads a course's summary
 * for the activity view, and the list view exposes state switches (empty, success, error) and
 * load-more controls for the list presenter to drive.
 */
package com.dralevo.live.ui.course_profit;

import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface CourseProfitContract {

    interface ProfitActivityPresenter extends BasePresenter2 {
        void loadProfit(String courseId);
    }

    interface ProfitActivityView extends BaseView {

        void showProfit(CourseProfitEntity income);

    }

    interface ProfitPresenter extends BasePresenter2 {}

    interface ProfitListView extends BaseView {

        void initListeners();

        void showEmpty();

        void finishRefresh();

        void finishLoadMore();

        void showSuccess();
    }

}
