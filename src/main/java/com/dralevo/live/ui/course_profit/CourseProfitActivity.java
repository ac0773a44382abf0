/*
 * Shows a course's earnings summary and, below it, paged earnings lists in tabs. Intent extras
 * supply the course id, a course type string and a guest flag; initView reads them and builds the
 * tabs. initData asks the presenter for the summary, which comes back through showProfit. A course
 * of type "2" viewed by a non-guest gets two tabs, tickets then rewards, and every other case gets
 * a single rewards tab. Each tab is a CourseProfitListFragment that receives the course id and its
 * list kind in its arguments.
 */
package com.dralevo.live.ui.course_profit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import butterknife.BindView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收益
 *
 */
public class CourseProfitActivity extends BaseActivity implements CourseProfitContract.ProfitActivityView {

    @BindView(R.id.tv_course_title)
    TextView mTvCourseTitle;
    @BindView(R.id.tv_course_time)
    TextView mTvCourseTime;
    @BindView(R.id.tv_course_count)
    TextView mTvCourseCount;
    @BindView(R.id.tv_course_ticket)
    TextView mTvCourseTicket;
    @BindView(R.id.tv_spare_sum)
    TextView mTvCourseSpare;
    @BindView(R.id.tv_total_sum)
    TextView mTvTotalSum;
    @BindView(R.id.tab_strip)
    PagerSlidingTabStrip mSlidingTabStrip;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private boolean isGuest;    // 是否游客
    private String courseId;
    private String courseType;
    /**
     * setupViewPager fills tabTitles and fragments in the same order, so entry i of one labels
     * entry i of the other in the pager adapter.
     */
    private String[] tabTitles;
    private List<Fragment> fragments;

    private CourseProfitPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_income;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Kept in a field as well as returned, so initData can call loadProfit on the concrete
        // presenter.
        presenter = new CourseProfitPresenter(this);
        return presenter;
    }

    @Override
    protected void initView() {
        courseId = getIntent().getStringExtra("course_id");
        courseType = getIntent().getStringExtra("key_course_type");
        isGuest = getIntent().getBooleanExtra("key_guest", false);
        setupViewPager();
    }

    @Override
    protected void initData() {

        presenter.loadProfit(courseId);

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void showProfit(CourseProfitEntity income) {
        mTvCourseTitle.setText(income.course_title);
        // start_time is formatted as a year-month-day date inside the course_time string.
        mTvCourseTime.setText(getString(R.string.course_time, TimeUtils.formatTime(income.start_time, "yyyy-MM-dd")));
        mTvCourseCount.setText(getString(R.string.course_viewers, income.student_num));
        mTvCourseSpare.setText(getString(R.string.course_rewards, income.extra_amount));
        // The total string resource is parsed as HTML, so its markup is rendered rather than shown
        // as text.
        mTvTotalSum.setText(Html.fromHtml(getString(R.string.course_total_sum, income.total_amount)));
        // The ticket line depends on course type. "0" shows the public label and "1" the private
        // label; any other value, including "2" and null, shows the ticket amount from the
        // response.
        if ("0".equals(courseType)) {
            mTvCourseTicket.setText(R.string.course_ticket_public);
        } else if ("1".equals(courseType)) {
            mTvCourseTicket.setText(R.string.course_ticket_private);
        } else {
            mTvCourseTicket.setText(getString(R.string.course_tickets, income.course_amount));
        }
    }

    private void setupViewPager() {
        // Two tabs only for a ticket course seen by a non-guest; guests and other course types see
        // rewards alone.
        tabTitles = isTicketCourse() && !isGuest ?
                new String[] {getString(R.string.title_course_ticket), getString(R.string.title_course_reward)} :
                new String[] {getString(R.string.title_course_reward)};
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        fragments = new ArrayList<>();

        if (isTicketCourse() && !isGuest) {
            CourseProfitListFragment ticketFragment = new CourseProfitListFragment();
            Bundle ticketArgs = new Bundle();
            ticketArgs.putString("course_id", courseId);
            ticketArgs.putString("key_type", "key_ticket");
            ticketFragment.setArguments(ticketArgs);

            CourseProfitListFragment rewardFragment = new CourseProfitListFragment();
            Bundle rewardArgs = new Bundle();
            rewardArgs.putString("course_id", courseId);
            rewardArgs.putString("key_type", "key_reward");
            rewardFragment.setArguments(rewardArgs);

            fragments.add(ticketFragment);
            fragments.add(rewardFragment);
            // Each of the two tabs takes half the screen width; on a 1080-pixel-wide screen that
            // is 540 pixels.
            mSlidingTabStrip.setTabLayoutWidth(screenWidth / 2);
            mSlidingTabStrip.setUnderlineHeight(1);
            mSlidingTabStrip.setUnderlineColorResource(R.color.background);
            mSlidingTabStrip.setIndicatorHeight(2);
            mSlidingTabStrip.setIndicatorColorResource(R.color.main_green);
            mSlidingTabStrip.setTabPaddingLeftRight(DisplayUtils.dpToPxRounded(this, 50.0F));

        } else {
            CourseProfitListFragment rewardFragment = new CourseProfitListFragment();
            Bundle rewardArgs = new Bundle();
            rewardArgs.putString("course_id", courseId);
            rewardArgs.putString("key_type", "key_reward");
            rewardFragment.setArguments(rewardArgs);

            fragments.add(rewardFragment);

            // With one tab, only left padding and the selected text colour are set, in place of
            // the two-tab sizing and indicator styling.
            mSlidingTabStrip.setPadding(DisplayUtils.dpToPx(this, 12.0F), 0, 0, 0);
            mSlidingTabStrip.setTextSelectedColorResource(R.color.text_accent);
        }

        // The adapter is created after fragments and tabTitles are filled, since it reads both
        // fields.
        ProfitPagerAdapter profitPagerAdapter = new ProfitPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(profitPagerAdapter);

        mSlidingTabStrip.setViewPager(mViewPager);
    }

    private boolean isTicketCourse() {
        return "2".equals(courseType);
    }

    /**
     * Serves the prebuilt fragments and titles by index. The page count follows fragments, so
     * tabTitles needs at least as many entries.
     */
    private class ProfitPagerAdapter extends FragmentPagerAdapter {

        ProfitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
