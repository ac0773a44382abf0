/*
 * Builds the live screen's list adapter by registering six row delegates with the base delegate
 * adapter. Most delegates receive the adapter itself and reach the shared presenter through
 * getPresenter. The tab delegate gets the presenter directly.
 */
package com.dralevo.live.ui.live;

import android.content.Context;

import com.dralevo.live.adapter.DelegateAdapter;
import com.dralevo.live.ui.live.adapter.EmptyDelegate;
import com.dralevo.live.ui.live.adapter.GuestCourseDelegate;
import com.dralevo.live.ui.live.adapter.MyCourseDelegate;
import com.dralevo.live.ui.live.adapter.MyLiveHeadDelegate;
import com.dralevo.live.ui.live.adapter.SeriesDelegate;
import com.dralevo.live.ui.live.adapter.TabDelegate;

public class LiveAdapter extends DelegateAdapter {

    /**
     * Set once in the constructor, before any delegate is created, and shared by all of them.
     */
    private LiveContract.LiveListPresenter presenter;

    LiveAdapter(Context context, LiveContract.LiveListPresenter presenter) {
        super(context);
        this.presenter = presenter;
        this.addDelegate(new MyLiveHeadDelegate(this));
        this.addDelegate(new TabDelegate(presenter));
        this.addDelegate(new SeriesDelegate(this));
        this.addDelegate(new MyCourseDelegate(this));
        this.addDelegate(new GuestCourseDelegate(this));
        this.addDelegate(new EmptyDelegate(this));
    }

    /**
     * Delegates use it to read the lists and trigger actions.
     */
    public LiveContract.LiveListPresenter getPresenter() {
        return presenter;
    }
}
