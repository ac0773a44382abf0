/*
 * Multi-type list adapter for the course page. It registers banner, recommend, series and course
 * delegates, and gives each one the adapter so it can reach the presenter through getPresenter.
 * The banner delegate is kept in a field so that release can stop its auto scroll.
 */
package com.dralevo.live.ui.users.course;

import android.content.Context;

import com.dralevo.live.adapter.DelegateAdapter;
import com.dralevo.live.ui.users.course.delegate.BannerItemDelegate;
import com.dralevo.live.ui.users.course.delegate.CourseItemDelegate;
import com.dralevo.live.ui.users.course.delegate.CourseSeriesDelegate;
import com.dralevo.live.ui.users.course.delegate.RecommendItemDelegate;

public class CourseAdapter extends DelegateAdapter {

    private final BannerItemDelegate bannerDelegate;
    private CourseContract.Presenter presenter;

    CourseAdapter(Context context, CourseContract.Presenter presenter) {
        super(context);
        this.presenter = presenter;
        bannerDelegate = new BannerItemDelegate(this);
        addDelegate(bannerDelegate);
        addDelegate(new RecommendItemDelegate(this));
        addDelegate(new CourseSeriesDelegate(this));
        addDelegate(new CourseItemDelegate(this));
    }

    public CourseContract.Presenter getPresenter() {
        return presenter;
    }

    /**
     * Called from the fragment's onDestroy so the banner stops scrolling once the page is gone.
     */
    void release() {
        bannerDelegate.stopAutoScroll();
    }
}
