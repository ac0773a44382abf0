package com.dralevo.live.ui.seriesedit;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

/**
 * Contract between the series edit screens and their presenter.
 */
interface SeriesEditContract {

    interface EditView extends BaseView {

        /**
         * Called only after a save succeeds and its event has been posted; on failure the view
         * gets dismissProgress and a toast.
         */
        void onSaveComplete();
    }

    interface EditPresenter extends BasePresenter2 {

        /**
         * "1" puts the series on the shelf, "2" takes it off.
         */
        void updateUpdown(String updown);

        void updateCover(String imageUrl);
    }
}
