/*
 * Shows one series: a cover and title header, a two-page pager with a description page and a paged
 * course list, and bottom buttons that depend on the user's role and the series state.
 * createPresenter takes the series id from the intent, or from a passed detail entity. initData
 * builds both pages and renders any passed detail before presenter.start. The presenter then calls
 * back showSeriesDetail, showCourseList and hideLoading. The course data lives in the presenter's
 * list, and the activity only wraps it in adapters and notifies them. EventBus events from
 * payment, the edit screens and SeriesCoursePresenter patch the cached detail and the list in
 * place.
 */
package com.dralevo.live.ui.seriesdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.live.ActivityStack;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.adapter.CourseAdapter;
import com.dralevo.live.ui.release_course.ReleaseCourseActivity;
import com.dralevo.live.ui.seriesedit.SeriesEditActivity;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.TabTextView;
import com.dralevo.live.view.ViewPagerAdapter;
import com.dralevo.live.view.WeightImageView;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeriesDetailActivity extends BaseActivity implements View.OnClickListener, SeriesDetailContract.SeriesDetailView {

    /**
     * Also serves as the course adapter's series listener and as the source of the course list,
     * paging state and payment flags.
     */
    SeriesDetailPresenter presenter;

    WeightImageView coverView;
    TextView titleView;
    TextView updateCountView;
    TextView subscribeCountView;
    TextView releaseCourseView;

    TabTextView descTab;
    TabTextView courseTab;

    View descView;
    TextView remarkView;
    TextView buyTipView;
    LinearLayout remarkLayout;

    ViewPager viewPager;
    LinearLayout bottomLayout;
    View bottomDivider;
    TextView emptyDescView;

    //底部左侧按钮，可能是编辑，订阅，分享
    TextView bottomLeftButton;
    //右侧的分享按钮
    TextView shareButton;

    /**
     * Built in code in initData rather than taken from the layout, and used as the pager's second
     * page.
     */
    RecyclerView courseRecyclerView;

    //课程列表的headerAdapter
    HeaderAndFooterWrapper headerAdapter;
    //课程列表的adapter
    CourseAdapter courseAdapter;
    /**
     * The outermost adapter set on the RecyclerView, wrapping the empty wrapper, the header
     * wrapper and CourseAdapter; it is the one notified after every list change.
     */
    LoadMoreWrapper loadMoreAdapter;
    //正在加载更多
    boolean isLoadingMore;

    //课程列表的header,显示已更新课程数
    TextView updateHeaderView;

    //专栏信息
    SeriesDetailEntity seriesDetail;
    /**
     * Taken from the intent or from the passed detail. showSeriesDetail writes it into every
     * detail it receives, and it is part of the cache key for a pending prepay id.
     */
    String seriesId;
    /**
     * Copied from the last detail shown. It decides edit versus subscribe on the bottom button,
     * whether the release button appears, and which tab opens first.
     */
    boolean isLecturer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_series_detail;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        Intent intent = getIntent();
        // The series_id extra wins; only when it is empty is the id read from the serialized
        // detail, so one of the two extras has to be supplied.
        seriesId = intent.getStringExtra("series_id");
        seriesDetail = (SeriesDetailEntity) intent.getSerializableExtra("eries_detail_entity");
        if (TextUtils.isEmpty(seriesId)) {
            seriesId = seriesDetail.series_info.series_id;
        }
        presenter = new SeriesDetailPresenter(this, ServiceProvider.getHttpHelper(), ServiceProvider.getUserApi(), seriesId);
        return presenter;
    }

    @Override
    protected void initView() {
        coverView = (WeightImageView) findView(R.id.wiv_cover);
        titleView = (TextView) findView(R.id.tv_series_title);
        updateCountView = (TextView) findView(R.id.tv_update_count);
        subscribeCountView = (TextView) findView(R.id.tv_dingyue_count);
        releaseCourseView = (TextView) findView(R.id.tv_release_course);

        descTab = (TabTextView) findView(R.id.ttv_series_desc);
        courseTab = (TabTextView) findView(R.id.ttv_series_course);
        viewPager = (ViewPager) findView(R.id.view_pager);

        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        bottomDivider = findView(R.id.bottom_divider);
        bottomLeftButton = (TextView) findView(R.id.tv_bottom_left);
        shareButton = (TextView) findView(R.id.tv_share);

        // Both stay hidden until showSeriesDetail knows the user's role and the shelf state.
        bottomLayout.setVisibility(View.GONE);
        releaseCourseView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Inflated with the pager as parent but not attached, so the pager adapter can add it as
        // page 0.
        descView = getLayoutInflater().inflate(R.layout.layout_series_detail_desc, viewPager, false);
        remarkView = (TextView) descView.findViewById(R.id.tv_series_remark);
        buyTipView = (TextView) descView.findViewById(R.id.tv_buy_tip);
        remarkLayout = (LinearLayout) descView.findViewById(R.id.ll_remark);

        List<View> views = new ArrayList<>();
        views.add(descView);

        int padding = DisplayUtils.dpToPx(this, 10f);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        courseRecyclerView = new RecyclerView(this);
        courseRecyclerView.setLayoutManager(layoutManager);
        courseRecyclerView.setClipToPadding(false);
        courseRecyclerView.setPadding(0, 0, 0, padding);
        courseRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no off-screen view cache, a view that scrolls back in is rebound through the
        // adapter.
        courseRecyclerView.setItemViewCacheSize(0);

        // Page order must match DESCRIPTION (0) and COURSE (1), which selectTab and the page
        // listener use as indexes.
        views.add(courseRecyclerView);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);

        // A detail passed in the intent is drawn at once, without waiting for the network;
        // presenter.start is called in either case.
        if (seriesDetail != null) {
            showSeriesDetail(seriesDetail);
        }
        presenter.start();
    }

    @Override
    protected void initListener() {
        releaseCourseView.setOnClickListener(this);
        descTab.setOnClickListener(this);
        courseTab.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes; selectTab then skips
                // setCurrentItem because the pager is already on that page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        /**
         * 上拉加载下一页课程列表数据的处理
         */
        courseRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Does nothing while a page request is in flight or when the presenter reports no
                // more pages; showCourseList resets isLoadingMore.
                if (!presenter.getHasMore() || isLoadingMore) {
                    return;
                }

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //加载更多时的阀值
                int threshold = 4;
                //最后一个可见item的位置
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                //数据总数
                int count = manager.getItemCount();
                //数据大于5项才显示"呼吸灯"
                if (count > 5 && lastVisibleItem > count - threshold && dy > 0) {
                    isLoadingMore = true;
                    // Shows the loading footer; showCourseList removes it with setLoadMoreView(0).
                    loadMoreAdapter.setLoadMoreView(R.layout.recycler_view_loading);
                    loadMoreAdapter.notifyDataSetChanged();
                    presenter.loadMoreCourses();
                }
            }
        });

    }

    /**
     * Built lazily by showCourseList the first time the series has updated courses and the loaded
     * list is non-empty; updateCourseCount sets its text.
     */
    private void createHeaderView() {
        updateHeaderView = new TextView(this);
        int padding12 = DisplayUtils.dpToPxRounded(this, 12f);
        int padding16 = DisplayUtils.dpToPxRounded(this, 16f);
        int padding4 = DisplayUtils.dpToPxRounded(this, 4f);
        // RecyclerView layout params are used because this view is added as a list header.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateHeaderView.setLayoutParams(params);
        updateHeaderView.setPadding(padding12, padding16, padding12, padding4);
        updateHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_refresh_grey, 0, 0, 0);
        updateHeaderView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.d_5dp));
        updateHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        updateHeaderView.setTextColor(getResources().getColor(R.color.text_tip));
        updateHeaderView.setBackgroundColor(0xffffffff);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ttv_series_course:
                selectTab(COURSE);
                break;
            case R.id.ttv_series_desc:
                selectTab(DESCRIPTION);
                break;
            case R.id.tv_release_course:
                Intent intent = new Intent(this,ReleaseCourseActivity.class);
                // Passes a SeriesBean built from the current detail under the series_id key, so
                // seriesDetail must be loaded. This button becomes visible only for lecturers, in
                // showSeriesDetail.
                intent.putExtra("series_id",SeriesBean.from(seriesDetail.series_info));
                startActivity(intent);
                break;
        }
    }

    /*
    关于底部按钮的逻辑
    在显示专栏详情和更新后调用，只显示专栏详情和上下架的处理
    订阅，支付处理不在这里
    默认键顶部按钮和底部按钮均隐藏
    只显示"编辑":左侧有编辑键和分享键
    普通用户，且已购买，下架，被邀请：不显示
    普通用户，且未购买，上架：显示"订阅"按钮和分享按钮
    普通用户，且未购买，下架：显示"订阅"按钮
    普通用户，且已订阅，上架：只显示"分享"按钮
    当专栏从下架变为上架时，界面要变化，普通用户可以订阅或分享
     */
    private static final int DESCRIPTION = 0;
    private static final int COURSE = 1;

    /**
     * Any position other than DESCRIPTION selects the course tab. The current-item check stops the
     * pager from being moved again when this is called from onPageSelected.
     */
    private void selectTab(int position) {
        if (position == DESCRIPTION) {
            descTab.setChecked(true);
            courseTab.setChecked(false);
            if (viewPager.getCurrentItem() != DESCRIPTION) {
                viewPager.setCurrentItem(DESCRIPTION);
            }
        } else {
            descTab.setChecked(false);
            courseTab.setChecked(true);
            if (viewPager.getCurrentItem() != COURSE) {
                viewPager.setCurrentItem(COURSE);
            }
        }
    }

    @Override
    public void showSeriesDetail(SeriesDetailEntity detail) {
        this.seriesDetail = detail;
        SeriesDetailInfo seriesDetailInfo = this.seriesDetail.series_info;
        // Replaces the id in the received detail with the id this screen was opened for; the event
        // handlers compare against this id.
        seriesDetailInfo.series_id = seriesId;
        isLecturer = detail.is_lecturer;

        //专栏已下架，且不是被讲师邀请的，直接显示提示，并关闭页面
        if (!isLecturer && !TextUtils.equals(seriesDetailInfo.updown, "1") && !detail.is_join) {
            DialogFactory.getInstance().showTitledDialog(this, null, getString(R.string.series_already_un_shelve),
                    dialog -> {
                        finish();
                    }).setCancelable(false);
        }

        //设置适配器
        setupAdapter();
        //更新底部按钮
        updateBottomButtons();

        titleView.setText(seriesDetailInfo.series_title);

        // On the first display updateHeaderView is still null, so only the top count is set here;
        // showCourseList fills in the header text later.
        updateCourseCount();
        subscribeCountView.setText(getString(R.string.join_number, LiveViewUtils.formatCount(this.seriesDetail.series_info.series_student_num)));

        ImageLoader.loadImage(this, seriesDetailInfo.series_img, coverView);

        // Lecturers and members start on the course tab, and non-members start on the description.
        if (isLecturer) {
            releaseCourseView.setVisibility(View.VISIBLE);
            selectTab(COURSE);
        } else if (!detail.is_join) {
            selectTab(DESCRIPTION);
        } else {
            selectTab(COURSE);
        }

        // An empty pay remark leaves buyTipView unchanged.
        if (!TextUtils.isEmpty(seriesDetailInfo.series_pay_remark)) {
            buyTipView.setText(seriesDetailInfo.series_pay_remark);
        }
        showRemark(seriesDetailInfo.series_remark);
    }

    /**
     * Rebuilds the whole adapter chain over the presenter's live course list. The new
     * headerAdapter starts with no header, and showCourseList adds the header back once courses
     * exist.
     */
    private void setupAdapter() {
        courseAdapter = new CourseAdapter(this, presenter.getCourses(), isLecturer, CourseAdapter.seriesMode);
        courseAdapter.setSeriesListener(presenter);
        courseAdapter.setSeriesId(seriesId);

        //设置header
        headerAdapter = new HeaderAndFooterWrapper<>(courseAdapter);

        //设置空白页
        EmptyWrapper footerAdapter = new EmptyWrapper<>(headerAdapter);
        // The empty view's text depends on connectivity, and showCourseList sets it again after
        // each load.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_emptyview, courseRecyclerView, false);
        ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.mipmap.image_course_classify_none);
        footerAdapter.setEmptyView(emptyView);

        emptyDescView = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        if (NetworkUtil.isConnected()) {
            emptyDescView.setText(R.string.first_course_start);
        } else {
            emptyDescView.setText(R.string.network_error);
        }

        //用来上拉加载下一页课程数据使用
        loadMoreAdapter = new LoadMoreWrapper<>(footerAdapter);
        // Only the outermost wrapper is attached; the nesting is LoadMore over Empty over Header
        // over CourseAdapter.
        courseRecyclerView.setAdapter(loadMoreAdapter);
    }

    /**
     * The emptiness test reads series_info.series_remark, not the argument, so callers must store
     * the new remark first.
     */
    private void showRemark(String remark) {
        remarkLayout.removeAllViews();
        if (TextUtils.isEmpty(seriesDetail.series_info.series_remark)) {
            remarkLayout.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
            // The remark is parsed as a JSON array of typed blocks. Text blocks become text views,
            // image blocks become images, and blocks of other types are skipped. A null or empty
            // result, or any parse error, falls back to showing the raw string as one text block.
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<IntroEditBean>>() {
                }.getType();
                List<IntroEditBean> list = gson.fromJson(remark, type);
                if (list != null && list.size() > 0) {
                    for (IntroEditBean bean : list) {
                        if (IntroEditBean.TYPE_TEXT.equals(bean.type)) {
                            remarkLayout.addView(LiveViewUtils.createDescriptionText(this, bean.content));
                        } else if (IntroEditBean.TYPE_IMAGE.equals(bean.type)) {
                            remarkLayout.addView(LiveViewUtils.createCoverImage(this, bean.content));
                        }
                    }
                } else {
                    remarkLayout.addView(LiveViewUtils.createDescriptionText(this, remark));
                }
            } catch (Exception e) {
                remarkLayout.addView(LiveViewUtils.createDescriptionText(this, remark));
            }
        }
    }

    @Override
    public void showCourseList() {
        // Ends a load-more cycle: clearing the flag lets onScrolled trigger again, and
        // setLoadMoreView(0) removes the loading footer.
        isLoadingMore = false;
        loadMoreAdapter.setLoadMoreView(0);

        // Example: with course_num 3 and 5 loaded courses the header is created once; with
        // course_num 0 or an empty list it is not created.
        if (updateHeaderView == null && seriesDetail.series_info.course_num > 0 && presenter.getCourses().size() > 0) {
            createHeaderView();
        }

        if (updateHeaderView != null) {
            // The header is added once per headerAdapter; after setupAdapter replaces the wrapper
            // the header count is 0 again, so it is added again.
            if (presenter.getCourses().size() > 0 && headerAdapter.getHeadersCount() == 0) {
                headerAdapter.addHeaderView(updateHeaderView);
            }
        }

        updateCourseCount();

        if (presenter.getCourses().size() == 0) {
            if (NetworkUtil.isConnected()) {
                emptyDescView.setText(R.string.first_course_start);
            } else {
                emptyDescView.setText(R.string.network_error);
            }
        }
        // One notify on the outer wrapper refreshes the header, the empty view and the items
        // together.
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        loadMoreAdapter.notifyDataSetChanged();
    }

    private void updateCourseCount() {
        if (updateHeaderView != null) {
            updateHeaderView.setText(getString(R.string.updated_course, seriesDetail.series_info.course_num));
        }
        // The top label combines series_status and course_num, while the header shows only the
        // count.
        updateCountView.setText(LiveViewUtils.formatUpdateText(seriesDetail.series_info.series_status, seriesDetail.series_info.course_num));
    }

    /**
     * Called again whenever the role, join or shelf state changes. Lecturers get Edit, plus Share
     * only when the series is on shelf. On shelf, non-members get Subscribe and Share, and members
     * get a single Share button. Off shelf, is_bought decides: Subscribe when not bought, no bar
     * when bought.
     */
    private void updateBottomButtons() {
        if (isLecturer) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLeftButton.setText(R.string.edit);
            bottomLeftButton.setOnClickListener(editOrSubscribeListener);
            //分享按钮
            if ("1".equals(seriesDetail.series_info.updown)) {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(shareClickListener);
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
        } else {
            // Only non-lecturers pass their join flag to the course adapter.
            courseAdapter.setSubscribed(seriesDetail.is_join);
            if (TextUtils.equals(seriesDetail.series_info.updown, "1")) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (!seriesDetail.is_join) {
                    bottomDivider.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    shareButton.setOnClickListener(shareClickListener);
                    // A price above zero fills the subscribe format string with that price; zero
                    // or less uses the plain subscribe label.
                    if (seriesDetail.series_info.series_price > 0f) {
                        bottomLeftButton.setText(getString(R.string.subscribe_series_format, seriesDetail.series_info.series_price));
                    } else {
                        //免费，普通话术
                        bottomLeftButton.setText(R.string.subscribe_series);
                    }
                    bottomLeftButton.setOnClickListener(editOrSubscribeListener);
                } else {
                    shareButton.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                    bottomLeftButton.setText(R.string.share);
                    bottomLeftButton.setOnClickListener(shareClickListener);
                }
            } else {
                // Off shelf the choice uses is_bought, which the payment event sets, not is_join.
                if (!seriesDetail.is_bought) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    if (seriesDetail.series_info.series_price > 0f) {
                        bottomLeftButton.setText(getString(R.string.subscribe_series_format, seriesDetail.series_info.series_price));
                    } else {
                        bottomLeftButton.setText(R.string.subscribe_series);
                    }
                    bottomLeftButton.setOnClickListener(editOrSubscribeListener);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().finishByClass(getClass());
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events posted while the payment or edit screens
        // are in front still reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


////////////////////////////////////////////////////////////////////
/*
关于底部按钮的监听器
可能是编辑，订阅，分享
 */

    /**
     * 编辑和订阅监听
     */
    private View.OnClickListener editOrSubscribeListener = v -> {
        // Reuses the flags set by updateBottomButtons. The last branch is a paid series: pay, or
        // retry the subscribe of a paid one.
        if (isLecturer) {
            //编辑专栏详情
            SeriesEditActivity.launch(SeriesDetailActivity.this, seriesDetail.series_info);
        } else if (seriesDetail.series_info.series_price <= 0f) {
            //收费专栏订阅以及其他订阅
            presenter.subscribeSeries(null);
        } else {
            // paying is a presenter flag; the action_wx_pay handler below clears it.
            if (presenter.paying) {
                //已经在支付处理中，不需要重复，防止连续点击支付按钮
                return;
            }
            // A prepay id cached under "series_id" plus the series id means an earlier payment
            // succeeded, so the subscribe is retried with it instead of paying again. The
            // edit_series_joined event removes this cache entry.
            String prepayId = CommonDataManager.getInstance().getUserInfoCache().getString("series_id" + seriesId);
            if (TextUtils.isEmpty(prepayId)) {
                presenter.payCourse(seriesId);
            } else {
                presenter.subscribeSeries(prepayId);
            }
        }

    };

    /**
     * 分享的监听器
     */
    private View.OnClickListener shareClickListener = v -> {
        // Sharing needs the network; the "4" and the series id are passed to the dialog as they
        // are.
        if (NetworkUtil.isConnected()) {
            DialogFactory.getInstance().showPromptDialog(SeriesDetailActivity.this, "4", seriesId);
        } else {
            showToast(getString(R.string.network_error));
        }
    };
/////////////////////////////////////////////////////////////////////
    //EventBus处理的方法

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // Read once for the branches below; the title, remark, image, removal and shelf branches
        // use it directly.
        SeriesDetailInfo seriesDetailInfo = seriesDetail == null ? null : seriesDetail.series_info;
        // A value of 0 caches the prepay id, marks the series bought and subscribes with it. A
        // value of 1 is shown as a failure, and any other value as a cancel. If no prepay id is
        // pending the event is ignored. After handling, prepayId and paying are both cleared so
        // the button works again.
        if (TextUtils.equals("action_wx_pay", event.key)) {
            if (!TextUtils.isEmpty(presenter.prepayId)) {
                if ((int) event.value == 0) {
                    CommonDataManager.getInstance().getUserInfoCache().putString("series_id" + seriesId, presenter.prepayId);
                    this.seriesDetail.is_bought = true;
                    presenter.subscribeSeries(presenter.prepayId);
                } else if (1 == (int) event.value) {
                    this.seriesDetail.is_bought = false;
                    showToastRes(R.string.pay_fail);
                } else {
                    this.seriesDetail.is_bought = false;
                    showToastRes(R.string.pay_cancel);
                }
                presenter.prepayId = null;
                presenter.paying = false;
            }
        } else if (TextUtils.equals("edit_series_joined", event.key)) {
            String joinedSeriesId = (String) event.value;
            CommonDataManager.getInstance().getUserInfoCache().removeKey("series_id" + joinedSeriesId);
            this.seriesDetail.is_join = true;
            updateBottomButtons();
        } else if (TextUtils.equals("edit_series_title", event.key)) {
            SeriesDetailInfo info = (SeriesDetailInfo) event.value;
            // Edit events carry a SeriesDetailInfo, and only one with this series id is applied.
            if (seriesDetailInfo.series_id.equals(info.series_id)) {
                seriesDetailInfo.series_title = info.series_title;
                titleView.setText(seriesDetailInfo.series_title);
            }
        } else if (TextUtils.equals("edit_series_remark", event.key)) {
            SeriesDetailInfo info = (SeriesDetailInfo) event.value;
            if (seriesDetailInfo.series_id.equals(info.series_id)) {
                seriesDetailInfo.series_remark = info.series_remark;
                showRemark(info.series_remark);
            }
        } else if (TextUtils.equals("edit_series_img", event.key)) {
            SeriesDetailInfo info = (SeriesDetailInfo) event.value;
            if (seriesDetailInfo.series_id.equals(info.series_id)) {
                seriesDetailInfo.series_img = info.series_img;
                ImageLoader.loadImage(this, seriesDetailInfo.series_img, coverView);
            }
        } else if ("edit_series_remove_course".equals(event.key)) {
            //课程删除
            String cid = (String) event.value;

            // Removes the course with the matching id from the presenter's own list. Breaking
            // right after the remove stops the for-each from advancing over the changed list.
            List<CoursesEntity.Course> list = presenter.getCourses();
            for (CoursesEntity.Course c : list) {
                if (cid.equals(c.course_id)) {
                    list.remove(c);
                    loadMoreAdapter.notifyDataSetChanged();
                    //更新计数
                    if (seriesDetailInfo.course_num > 0 && "1".equals(c.course_updown)) {
                        seriesDetailInfo.course_num--;
                        updateCourseCount();
                    }
                    break;
                }
            }
            //列表为空时，重新设置adapter
            if (list.size() == 0) {
                setupAdapter();
            }
        } else if ("event_create_subcourse".equals(event.key)) {
            //创建子课程
            presenter.loadSeriesDetail();
        } else if ("edit_series_updown".equals(event.key)) {
            //编辑专栏上下架
            SeriesDetailInfo info = (SeriesDetailInfo) event.value;
            // Unlike the other edit branches, this one checks for a missing detail before
            // comparing ids.
            if (seriesDetail == null) {
                return;
            }
            if (seriesDetailInfo.series_id.equals(info.series_id)) {
                seriesDetailInfo.updown = info.updown;
                updateBottomButtons();
            }
        } else if ("course_edit".equals(event.key)) {
            //课程编辑
            CourseDetailsEntity entity = (CourseDetailsEntity) event.value;
            // Copies the title, live status, image and start time onto the matching loaded course;
            // a course not yet loaded is left as it is.
            if (entity == null || TextUtils.isEmpty(entity.course_info.course_id)) {
                return;
            }
            List<CoursesEntity.Course> list = presenter.getCourses();
            for (int i = 0; i < list.size(); i++) {
                CoursesEntity.Course course = list.get(i);
                if (entity.course_info.course_id.equals(course.course_id)) {
                    course.course_title = entity.course_info.course_title;
                    course.live_course_status = entity.course_info.live_course_status;
                    course.course_image = entity.course_info.course_image;
                    course.live_start_time = entity.course_info.live_start_time;
                    loadMoreAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
