package com.dralevo.live.ui.invitation_card;

import com.dralevo.live.data.AppApiImpl;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

/**
 * Loads course invitation-card data and passes it to the view.
 */
class InvitationCardPresenter extends BasePresenter {
    private final static String TAG = InvitationCardPresenter.class.getSimpleName();

    private InvitationCardContract.View2 view;
    private AppApiImpl api;
    private SchedulerProvider scheduler;


    InvitationCardPresenter(InvitationCardContract.View2 view, AppApiImpl api, SchedulerProvider scheduler) {
        this.view = view;
        this.api = api;
        this.scheduler = scheduler;
    }

    /**
     * 加载报名卡信息
     */
    public void loadCourseCard(String id) {
        // Runs the request on the io scheduler and delivers on the main thread. TokenExpiredFilter
        // can drop responses so none of the view callbacks run. The subscription is registered
        // through addDisposable().
        addDisposable(api.getCourseCard(id).
                subscribeOn(scheduler.ioScheduler()).
                observeOn(scheduler.mainThreadScheduler()).
                filter(new TokenExpiredFilter()).
                subscribe(baseEntity -> {
                    if (baseEntity.isSuccess()) {
                        // A success with null res_data updates nothing, so the view keeps its
                        // current state.
                        if (baseEntity.res_data != null) {
                            this.view.showCourseCard(baseEntity.res_data);
                        }
                    } else {
                        this.view.showEmptyView();
                    }
                }, Throwable::printStackTrace));
    }
}
