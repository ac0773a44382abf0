/*
 * Sends the remark built by the shared intro editor base to the server, with a progress dialog the
 * user cannot cancel until the answer arrives. Only a success broadcasts the new remark with its
 * series id and closes the editor. A refusal or error leaves the editor open with a message, so
 * the text is kept.
 */
package com.dralevo.live.ui.seriesedit;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.ui.modify.introedit.IntroEditContract;
import com.dralevo.live.ui.modify.introedit.IntroEditPresenterBase;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * Saves the built intro as the series remark, posts it as "edit_series_remark" and closes the
 * editor.
 */
class SeriesIntroPresenter extends IntroEditPresenterBase {

    private CourseApi api;
    private SchedulerProvider scheduler;
    private String seriesId;

    SeriesIntroPresenter(IntroEditContract.IntroEditView view, CourseApi api, SchedulerProvider scheduler, String seriesId) {
        super(view);
        this.api = api;
        this.scheduler = scheduler;
        this.seriesId = seriesId;
    }

    @Override
    public void saveRemark(String remark) {
        view.showProgress(view.getString(R.string.updating), false);
        // The remark is the only metadata argument set; the rest are null.
        addDisposable(api.updateCourseMeta(seriesId, remark, null, null, null)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(result -> {
                    // The progress closes first in both outcomes, before the event or the toast.
                    view.dismissProgress();
                    if (result.isSuccess()) {
                        SeriesDetailInfo info = new SeriesDetailInfo();
                        info.series_id = seriesId;
                        info.series_remark = remark;
                        EventBus.getDefault().post(new EventEntity("edit_series_remark", info));
                        view.finish();
                    } else {
                        view.showToast(result.msg);
                    }
                }, throwable -> {
                    view.dismissProgress();
                    view.showToast(view.getString(R.string.network_error));
                }));
    }
}
