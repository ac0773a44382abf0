/*
 * createLifecycle builds the presenter, which the base class receives as the lifecycle target.
 * initView registers the fragment with EventBus and binds the views, and then initData draws them
 * once through initListeners. initListeners reads every figure again from the CommonDataManager
 * shop cache and from the presenter's current course, so calling it again is a full redraw; a
 * "shop_info_update" event does that.
 */
package com.dralevo.live.ui.shop.houtai;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.BaseFragment;
import com.dralevo.live.R;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.shop.setting.ShopSettingActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The shop tab: the shop card (to its settings), today's income, pay and view counts from the shop
 * cache (to the income records), the course that is live or next (to its live room) and the entry
 * for creating a course. It is filled again each time the presenter has loaded the course, which
 * it does on every resume, and each time MyApplication.loadShopInfo has filled the shop cache.
 */
public class ShopFragment extends BaseFragment implements LivingCourseContract.LivingCourseView, View.OnClickListener {

    /**
     * Set in createLifecycle and read by initListeners and onClick.
     */
    private LivingCourseContract.LivingCoursePresenter presenter;

    private ImageView avatarView;
    private TextView nameView;
    private TextView incomeView;
    private TextView payCountView;
    private TextView viewCountView;
    private View courseLayout;
    private TextView courseTitleView;
    private TextView courseTimeView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected BasePresenter2 createLifecycle() {
        presenter = new LivingCoursePresenterImpl(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; without it onEventMainThread is never called.
        EventBus.getDefault().register(this);
        avatarView = findView(R.id.iv_avatar);
        nameView = findView(R.id.tv_name);
        incomeView = findView(R.id.tv_today_income);
        payCountView = findView(R.id.tv_pay_count);
        viewCountView = findView(R.id.tv_view_count);
        courseLayout = findView(R.id.ll_course);
        courseTitleView = findView(R.id.tv_title);
        courseTimeView = findView(R.id.tv_time);
    }

    @Override
    protected void initData() {
        // The first draw uses whatever the cache and presenter hold at this point; the course card
        // stays hidden if no course is set yet.
        initListeners();
    }

    @Override
    protected void initEvents() {
        findView(R.id.ll_shop_info).setOnClickListener(this);
        findView(R.id.ll_income).setOnClickListener(this);
        findView(R.id.tv_release_course).setOnClickListener(this);
        courseLayout.setOnClickListener(this);
    }

    /**
     * Shows the cached shop figures and the presenter's course; the course card hides while there
     * is none.
     */
    @Override
    public void initListeners() {
        CommonDataManager.ShopInfoCache cache = CommonDataManager.getInstance().getShopInfoCache();
        ImageLoader.loadPlaceholderImage(cache.getAvatarAddress(), avatarView);
        nameView.setText(cache.getShopName());
        incomeView.setText(getString(R.string.income_format, PriceUtil.format(cache.getTodayIncome(), 2)));
        payCountView.setText(String.valueOf(cache.getTodayPayNumber()));
        viewCountView.setText(String.valueOf(cache.getTodayViewNumber()));

        CoursesEntity.Course course = presenter.getCourse();
        // GONE rather than INVISIBLE, so the hidden card takes no space; it also means the card
        // can only be tapped while a course is set.
        courseLayout.setVisibility(course == null ? View.GONE : View.VISIBLE);
        if (course != null) {
            courseTitleView.setText(course.course_title);
            courseTimeView.setText(TimeUtils.formatTime(course.live_start_time, getString(R.string.month_time_format)));
        }
    }

    /**
     * MAIN delivery keeps view updates on the UI thread whatever thread posted the event; events
     * with other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        if ("shop_info_update".equals(event.key)) {
            initListeners();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means no event reaches the fragment once
        // destruction begins.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shop_info:
                startActivity(new Intent(getActivity(), ShopSettingActivity.class));
                break;
            case R.id.ll_income:
                startActivity(new Intent(getActivity(), ShopIncomeActivity.class));
                break;
            case R.id.ll_course:
                // Relies on the card being visible only when the last initListeners call found a
                // course.
                ActivityLauncher.startLecturerLive(getActivity(), presenter.getCourse().course_id);
                break;
            case R.id.tv_release_course:
                ActivityLauncher.startPage(getActivity(), "\u9009\u62e9\u8bfe\u7a0b\u5206\u7c7b");
                break;
            default:
                break;
        }
    }
}
