/*
 * Binds CourseProfitActivity's annotated view fields by looking up each id under a root view, and
 * clears them again on unbind.
 */
package com.dralevo.live.ui.course_profit;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralevo.live.R;
import com.dralevo.live.view.PagerSlidingTabStrip;

public class CourseProfitActivity_ViewBinding implements Unbinder {
    private CourseProfitActivity activity;

    public CourseProfitActivity_ViewBinding(CourseProfitActivity activity) {
        // Without an explicit root, lookups start at the activity window's decor view.
        this(activity, activity.getWindow().getDecorView());
    }

    public CourseProfitActivity_ViewBinding(CourseProfitActivity activity, View actView) {
        this.activity = activity;

        // Each lookup uses Butter Knife's required-view helper, so a missing view or one of
        // another type fails at bind time rather than leaving a null field.
        activity.mTvCourseTitle = Utils.findRequiredViewAsType(actView, R.id.tv_course_title, "field 'mTvCourseTitle'", TextView.class);
        activity.mTvCourseTime = Utils.findRequiredViewAsType(actView, R.id.tv_course_time, "field 'mTvCourseTime'", TextView.class);
        activity.mTvCourseCount = Utils.findRequiredViewAsType(actView, R.id.tv_course_count, "field 'mTvCourseCount'", TextView.class);
        activity.mTvCourseTicket = Utils.findRequiredViewAsType(actView, R.id.tv_course_ticket, "field 'mTvCourseTicket'", TextView.class);
        activity.mTvCourseSpare = Utils.findRequiredViewAsType(actView, R.id.tv_spare_sum, "field 'mTvCourseSpare'", TextView.class);
        activity.mTvTotalSum = Utils.findRequiredViewAsType(actView, R.id.tv_total_sum, "field 'mTvTotalSum'", TextView.class);
        activity.mSlidingTabStrip = Utils.findRequiredViewAsType(actView, R.id.tab_strip, "field 'mSlidingTabStrip'", PagerSlidingTabStrip.class);
        activity.mViewPager = Utils.findRequiredViewAsType(actView, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        CourseProfitActivity target = this.activity;
        // Unbinding works once; a second call throws because the activity reference was already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so after unbind the binding no
        // longer holds the activity.
        this.activity = null;

        target.mTvCourseTitle = null;
        target.mTvCourseTime = null;
        target.mTvCourseCount = null;
        target.mTvCourseTicket = null;
        target.mTvCourseSpare = null;
        target.mTvTotalSum = null;
        target.mSlidingTabStrip = null;
        target.mViewPager = null;
    }
}
