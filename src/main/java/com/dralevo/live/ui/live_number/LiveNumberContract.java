/*
 * Declares the calls the listener presenter makes on its screen: error state, list with a
 * more-pages flag, spinner, row redraw and count. The presenter side adds nothing to
 * BasePresenter2.
 */
package com.dralevo.live.ui.live_number;

import com.dralevo.live.entity.CourseListenerEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

interface LiveNumberContract {

    interface View2 extends BaseView {

        /**
         * The presenter passes 0 after a failed request and 1 after an unsuccessful reply, and
         * only while its list is empty.
         */
        void showErrorState(int errorType);
        /**
         * loadMore is true when more pages can still be requested, which makes the screen show its
         * loading footer.
         */
        void showListeners(List<CourseListenerEntity.CourseListenerData> listeners, boolean loadMore);

        void setRefreshing(boolean refreshing);

        void refreshList();

        void showListenerCount(long count);
    }

    interface Presenter extends BasePresenter2 {

    }

}
