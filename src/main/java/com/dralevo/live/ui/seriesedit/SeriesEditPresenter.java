/*
 * Turns each edit into a server request and passes it to save, which holds the subscription so
 * that onDestroy cancels it. A success posts an event keyed by the edited field, carrying a
 * SeriesDetailInfo with only the series id and that field, then tells the view.
 */
package com.dralevo.live.ui.seriesedit;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

/**
 * Saves one field of a series (shelf state, cover or title). Each success is posted as an
 * "edit_series_*" event carrying the changed field, which the series screens apply.
 */
class SeriesEditPresenter extends BasePresenter implements SeriesEditContract.EditPresenter {

    private SeriesEditContract.EditView view;
    private String seriesId;
    private CourseApi api;
    private SchedulerProvider scheduler;

    SeriesEditPresenter(SeriesEditContract.EditView view, String seriesId, CourseApi api, SchedulerProvider scheduler) {
        this.view = view;
        this.seriesId = seriesId;
        this.api = api;
        this.scheduler = scheduler;
    }

    @Override
    public void updateUpdown(String updown) {
        SeriesDetailInfo info = new SeriesDetailInfo();
        info.updown = updown;
        // The first argument is a fixed "1"; the shelf value goes as the third.
        save(api.bindCourse("1", seriesId, updown), "edit_series_updown", info);
    }

    @Override
    public void updateCover(String imageUrl) {
        SeriesDetailInfo info = new SeriesDetailInfo();
        info.series_img = imageUrl;
        // Only the cover argument is set; the other metadata arguments are passed as null, and the
        // title edit below does the same.
        save(api.updateCourseMeta(seriesId, null, imageUrl, null, null), "edit_series_img", info);
    }

    public void updateTitle(String title) {
        SeriesDetailInfo info = new SeriesDetailInfo();
        info.series_title = title;
        save(api.updateCourseMeta(seriesId, null, null, title, null), "edit_series_title", info);
    }

    private void save(Observable<? extends BaseEntity> request, String eventKey, SeriesDetailInfo info) {
        // Set here for all three edits, so event receivers can tell which series changed.
        info.series_id = seriesId;
        // Results move to the main thread before the view is touched.
        addDisposable(request
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        EventBus.getDefault().post(new EventEntity(eventKey, info));
                        view.onSaveComplete();
                    } else {
                        // A server refusal shows the server's own message, while a thrown error
                        // shows the generic network text.
                        view.dismissProgress();
                        view.showToast(result.msg);
                    }
                }, throwable -> {
                    view.dismissProgress();
                    view.showToast(view.getString(R.string.network_error));
                }));
    }
}
