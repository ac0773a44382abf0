/*
 * Shows one live room's page: a header with the room's avatar, cover, name, fan count, remark and
 * follow button, above a two-page ViewPager holding a course list and a series list. initData
 * reads the room id from the Intent, decides whether the current user owns the room, builds both
 * RecyclerViews and asks the presenter for room info, courses and series. The presenter answers
 * through the LiveMainView callbacks, and the courseLoading and seriesLoading flags keep the
 * shared scroll listener from requesting another page while one is pending. Events posted on
 * EventBus patch the presenter's lists in place and refresh the matching adapter.
 */
package com.dralevo.live.ui.live_main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogHelper;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.ui.adapter.CourseAdapter;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.LiveRoomDetailEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.UserLiveRoomEntity;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ApiUrlProvider;
import com.dralevo.live.util.DensityUtil;
import com.dralevo.live.util.DataProvider;
import com.dralevo.live.util.ToastUtil2;
import com.dralevo.live.util.BrowserUtil;
import com.dralevo.live.view.ExpandableTextView;
import com.dralevo.live.view.TabTextView;
import com.dralevo.live.view.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间主页
 */
public class LiveMainPageAcvitiy extends BaseActivity implements View.OnClickListener,
        LiveMainContract.LiveMainView {
    /**
     * Set to this in initData and used as the Context when opening the personal page from onClick.
     */
    LiveMainPageAcvitiy activity;
    RelativeLayout liveRoomUserLayout;
    ImageView coverImage;
    ImageView teacherAvatar;
    TextView fansNumText;
    TextView followText;
    TextView roomNameText;
    TextView remarkHintText;
    TextView shareText;
    TextView qrCodeText;
    TextView personalText;
    View qrCodeDivider;
    ExpandableTextView expandableText;
    LinearLayout courseTabLayout;
    LinearLayout seriesTabLayout;
    TabTextView courseTabText;
    TabTextView seriesTabText;
    ViewPager viewPager;
    RecyclerView courseRecyclerView;
    RecyclerView seriesRecyclerView;
    CourseAdapter courseAdapter;
    com.zhy.a.a.c.c courseWrapperAdapter;
    SeriesAdapter seriesAdapter;
    com.zhy.a.a.c.c seriesWrapperAdapter;
    /**
     * True from initData until onCourseListLoaded, and again while a further page is requested;
     * while true the scroll listener requests no more courses.
     */
    boolean courseLoading;
    /**
     * Same role as courseLoading, for the series list, cleared by onSeriesListLoaded.
     */
    boolean seriesLoading;
    /**
     * Mirrors the last value passed to updateFollowButton; the follow click sends the opposite
     * state to the presenter.
     */
    boolean followed;
    /**
     * Read from the Intent; when empty the activity finishes and no views or listeners are set up.
     */
    String liveRoomId;
    /**
     * True only when liveRoomId equals the logged-in user's room id; it controls the follow
     * button, the owner-only clicks and how room edits are applied.
     */
    boolean isOwner;
    /**
     * Null until showRoomInfo runs, so QR-code and follow clicks before then do nothing.
     */
    UserLiveRoomEntity roomEntity;
    LiveMainPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_main_page;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Kept in a field as well as returned so the rest of the class can call LiveMainPresenter
        // methods without casting.
        presenter = new LiveMainPresenter(this, DataProvider.provideApiSource(), DataProvider.provideLocalSource());
        return presenter;
    }

    @Override
    protected void initViews() {
        liveRoomUserLayout = (RelativeLayout) findView(R.id.rl_live_room_user);
        coverImage = (ImageView) findView(R.id.iv_cover);
        teacherAvatar = (ImageView) findView(R.id.iv_teacher_avatar);
        roomNameText = (TextView) findView(R.id.tv_room_name);
        fansNumText = (TextView) findView(R.id.tv_fans_num);
        followText = (TextView) findView(R.id.tv_follow);
        remarkHintText = (TextView) findView(R.id.tv_remark_hint);
        expandableText = (ExpandableTextView) findView(R.id.expand_text_view);
        expandableText.expandEnabled = true;
        courseTabLayout = (LinearLayout) findView(R.id.ll_ttv_course);
        // The tab text views are looked up inside their container layouts, which are what receive
        // the clicks.
        courseTabText = (TabTextView) courseTabLayout.findViewById(R.id.ttv_course);
        seriesTabLayout = (LinearLayout) findView(R.id.ll_ttv_series_course);
        seriesTabText = (TabTextView) seriesTabLayout.findViewById(R.id.ttv_series_course);
        viewPager = (ViewPager) findView(R.id.view_pager);
        shareText = (TextView) findView(R.id.tv_share);
        qrCodeText = (TextView) findView(R.id.tv_qr_code);
        qrCodeDivider = findView(R.id.qr_code_divider);
        personalText = (TextView) findView(R.id.tv_personal);
    }

    @Override
    protected void initData() {
        activity = this;
        // An empty or missing extra stops setup below, and initListeners repeats the same check so
        // no listener touches views left unbuilt here.
        liveRoomId = getIntent().getStringExtra("params_liveroom_id");
        if (TextUtils.isEmpty(liveRoomId)) {
            finish();
        } else {
            // equals is called on liveRoomId, which is known to be non-empty here, so a null room
            // id from the user info just yields false.
            isOwner = liveRoomId.equals(ApiUrlProvider.getInstance().getUserInfo().getRoomId());
            if (isOwner) {
                followText.setVisibility(View.GONE);
            } else {
                followText.setVisibility(View.VISIBLE);
            }
            // Each RecyclerView gets its own LinearLayoutManager, because one layout manager
            // cannot be attached to two RecyclerViews.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager
                    .VERTICAL, false);
            courseRecyclerView = new RecyclerView(this);
            courseRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            courseRecyclerView.setLayoutManager(linearLayoutManager);
            courseRecyclerView.setItemViewCacheSize(0);
            // The adapter is built over the list presenter.getCourses() returns; onActivityResult
            // and the event handlers later edit entries of that list and then refresh
            // courseWrapperAdapter.
            courseAdapter = new CourseAdapter(this, presenter.getCourses(), isOwner, CourseAdapter.MODE_ROOM_PAGE);
            courseAdapter.setPresenter(presenter);
            com.zhy.a.a.c.a_2 headerWrapper = new com.zhy.a.a.c.a_2<>(courseAdapter);
            // Inflated with the RecyclerView as parent but not attached, so the root gets layout
            // params suited to that parent.
            View view = getLayoutInflater().inflate(R.layout.layout_emptyview, courseRecyclerView, false);
            ImageView ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(R.mipmap.image_course_classify_none);
            headerWrapper.a(view);
            courseWrapperAdapter = new com.zhy.a.a.c.c<>(headerWrapper);
            courseRecyclerView.setAdapter(courseWrapperAdapter);
            // With clipping off, items draw into the 10dp bottom padding while scrolling, and the
            // last item can still rest above it.
            courseRecyclerView.setClipToPadding(false);
            courseRecyclerView.setPadding(0, 0, 0, DensityUtil.dp2px(this, 10.0F));

            // The order of this list sets the page indexes: 0 is the course list and 1 the series
            // list, matching switchTab.
            List<View> views = new ArrayList<>();
            views.add(courseRecyclerView);

            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                    false);
            seriesRecyclerView = new RecyclerView(this);
            seriesRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            seriesRecyclerView.setLayoutManager(linearLayoutManager2);
            seriesRecyclerView.setItemViewCacheSize(0);
            seriesAdapter = new SeriesAdapter(this, presenter, presenter.getSeriesList(), isOwner);
            com.zhy.a.a.c.a_2 headerWrapper2 = new com.zhy.a.a.c.a_2<>(seriesAdapter);
            view = getLayoutInflater().inflate(R.layout.layout_emptyview, courseRecyclerView, false);
            ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(R.mipmap.image_course_classify_none);
            headerWrapper2.a(view);
            seriesWrapperAdapter = new com.zhy.a.a.c.c<>(headerWrapper2);
            seriesRecyclerView.setAdapter(seriesWrapperAdapter);
            seriesRecyclerView.setClipToPadding(false);
            seriesRecyclerView.setPadding(0, 0, 0, DensityUtil.dp2px(this, 10.0F));

            views.add(seriesRecyclerView);
            viewPager.setAdapter(new ViewListPagerAdapter(views));
            // Placeholder shown until showRoomInfo or a room-edit event supplies a remark.
            expandableText.setText("暂无简介");
            // Both flags are set before the first loads start so a scroll cannot start a load-more
            // while the first page is still pending.
            courseLoading = true;
            seriesLoading = true;
            presenter.loadRoomInfo(liveRoomId);
            presenter.loadCourses(liveRoomId);
            presenter.loadSeries(liveRoomId);
        }
    }

    @Override
    protected void initListeners() {
        if (!TextUtils.isEmpty(liveRoomId)) {
            // Only the owner gets clicks on the header and the fan count; onClick checks isOwner
            // again for those ids.
            if (isOwner) {
                liveRoomUserLayout.setOnClickListener(this);
                fansNumText.setOnClickListener(this);
            }
            courseTabLayout.setOnClickListener(this);
            seriesTabLayout.setOnClickListener(this);
            shareText.setOnClickListener(this);
            qrCodeText.setOnClickListener(this);
            personalText.setOnClickListener(this);
            followText.setOnClickListener(this);

            // Of the three callbacks, only b(int) acts, handing the position to switchTab so the
            // tab highlight follows the pager.
            viewPager.a(new ViewPager.f() {
                @Override
                public void a(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void b(int position) {
                    switchTab(position);
                }

                @Override
                public void a(int state) {
                }
            });

            // One listener instance serves both lists; it tells them apart by comparing the
            // RecyclerView it receives with courseRecyclerView.
            LoadMoreScrollListener listener = new LoadMoreScrollListener();
            courseRecyclerView.a(listener);
            seriesRecyclerView.a(listener);
        }
    }

    /**
     * Position 0 selects the course tab and any other value the series tab; the selected tab's
     * layout is disabled so clicking it again does nothing. setCurrentItem is only called when the
     * pager is elsewhere, so a call that came from the pager itself does not set the page again.
     */
    private void switchTab(int position) {
        if (position == 0) {
            courseTabLayout.setEnabled(false);
            seriesTabLayout.setEnabled(true);
            courseTabText.setChecked(true);
            seriesTabText.setChecked(false);
            if(viewPager.getCurrentItem()!=0) {
                viewPager.setCurrentItem(0);
            }
        } else {
            courseTabLayout.setEnabled(true);
            seriesTabLayout.setEnabled(false);
            courseTabText.setChecked(false);
            seriesTabText.setChecked(true);
            if(viewPager.getCurrentItem()!=1) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void showRoomInfo(UserLiveRoomEntity roomEntity) {
        // Stored for later QR-code and follow clicks, which are ignored while it is null.
        this.roomEntity = roomEntity;
        ImageLoader.loadAvatar(this, roomEntity.avatar_address, teacherAvatar);
        ImageLoader.loadCover(this, roomEntity.avatar_address, coverImage);
        roomNameText.setText(roomEntity.room_name);
        fansNumText.setText("粉丝 " + roomEntity.fans_num);
        showRemark(roomEntity.room_remark);
        // Only the string "1" counts as followed; null or any other value shows the follow state.
        updateFollowButton("1".equals(roomEntity.follow_status));
        // The QR-code option and its divider become visible only for a non-empty URL; nothing here
        // hides them again.
        if (roomEntity.qr_code != null && !TextUtils.isEmpty(roomEntity.qr_code.qr_code_url)) {
            qrCodeText.setVisibility(View.VISIBLE);
            qrCodeDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFollowStatusChanged(String followStatus) {
        // The EventEntity is posted under "action_follow"; this activity's own subscriber matches
        // none of its branches for that key, so the post does not loop back here.
        updateFollowButton("1".equals(followStatus));
        EventBus.getDefault().post(new EventEntity("action_follow", followStatus));
    }

    @Override
    public void setFollowEnabled() {
        // Re-enables the button that onClick disabled while the follow request was running.
        followText.setEnabled(true);
    }

    /**
     * Updates text, color and icon for the given state and records it in followed, which decides
     * the next request's direction.
     */
    public void updateFollowButton(boolean follow) {
        if (follow) {
            followText.setText("已关注");
            followText.setTextColor(getResources().getColor(R.color.text_tip));
            followText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            followText.setText("关注");
            followText.setTextColor(getResources().getColor(R.color.color_notice));
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_add_guanzhu);
            followText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        followed = follow;
    }

    private void showRemark(String remark) {
        // Null or empty remarks fall back to the placeholder text.
        if (TextUtils.isEmpty(remark)) {
            expandableText.setText("暂无简介");
        } else {
            expandableText.setText(remark);
        }
    }

    @Override
    public void onCourseListLoaded() {
        ToastUtil2.show("课程列表加载完毕");
        // Clearing the flag lets the scroll listener request the next page.
        courseLoading = false;
        courseWrapperAdapter.d(0);
        courseWrapperAdapter.d();
    }


    @Override
    public void onSeriesListLoaded() {
        // Clearing the flag lets the scroll listener request the next series page.
        seriesLoading = false;
        seriesWrapperAdapter.d(0);
        seriesWrapperAdapter.d();
    }

    @Override
    public void notifySeriesChanged() {
        // Refreshes the series list after the presenter changes its contents.
        seriesWrapperAdapter.d();
    }

    @Override
    public void notifyCourseChanged() {
        // Refreshes the course list after the presenter changes its contents.
        courseWrapperAdapter.d();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is handed to VdsAgent before the switch handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_share://分享
                DialogHelper.getInstance().showShare(this, "2", liveRoomId);
                break;
            case R.id.tv_qr_code:
                if (roomEntity != null) {
                    UserLiveRoomEntity.QrCode qrcode = roomEntity.qr_code;
                    if (qrcode != null) {
                        // Title, URL and message come from the room's qr_code object; when that
                        // object is null the click is ignored.
                        DialogHelper.getInstance().showQrCode(this, "type_qrcode", qrcode.qr_code_title, qrcode.qr_code_url,
                                qrcode.qr_code_message);
                    }
                }
                break;
            case R.id.tv_personal:
                BrowserUtil.openPage(activity, getResources().getString(R.string.menu_2_text));
                break;
            case R.id.rl_live_room_user://老师信息
                if(isOwner){
                    // Uses the user's own room id, which equals liveRoomId whenever isOwner is
                    // true.
                    BrowserUtil.openLiveRoomInfo(this, ApiUrlProvider.getInstance().getUserInfo().getRoomId());
                }
                break;
            case R.id.tv_fans_num://粉丝
                if (isOwner) {
                    Map<String, String> params = new HashMap<>();
                    params.put("room_id", ApiUrlProvider.getInstance().getUserInfo().getRoomId());
                    // The fan-list page receives the owner's room id as its "room_id" parameter.
                    BrowserUtil.openWebPage(this, ApiUrlProvider.getInstance().getUrl(ApiUrlProvider.ApiUrl.lecturerPageFanList), params);
                }
                break;
            case R.id.tv_follow:
                if (roomEntity != null) {
                    // The button stays disabled until the presenter calls setFollowEnabled;
                    // followed true sends "0", false sends "1".
                    followText.setEnabled(false);
                    presenter.changeFollow(liveRoomId, followed ? "0" : "1");
                }
                break;
            case R.id.ll_ttv_course:
                switchTab(0);
                break;
            case R.id.ll_ttv_series_course:
                switchTab(1);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other result codes are ignored.
        if (-1 == resultCode) {
            switch (requestCode) {
                case 1:
                    // The loop does not break, so every course with this id gets
                    // series_course_updown copied from its course_updown before one refresh.
                    String courseId = data.getStringExtra("course_id");
                    ToastUtil2.show("加入进系列的课程id:" + courseId);
                    if (courseId != null) {
                        List<CoursesEntity.Course> courses = presenter.getCourses();
                        for (CoursesEntity.Course course : courses) {
                            if (courseId.equals(course.course_id)) {
                                course.series_course_updown = course.course_updown;
                            }
                        }
                        courseWrapperAdapter.d();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate and is undone in onDestroy; the activity must stay
        // registered while its views exist so edits made elsewhere reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        if ("liveroom_edit".equals(eventEntity.key)) {
            // Room edits apply only when the user owns this room and the value is a
            // LiveRoomDetailEntity; anything else is ignored.
            if (eventEntity.value != null && isOwner) {//修改了直播间名称、备注、头像、封面
                if (eventEntity.value instanceof LiveRoomDetailEntity) {
                    LiveRoomDetailEntity roomDetailEntity = (LiveRoomDetailEntity)
                            eventEntity.value;
                    ImageLoader.loadAvatar(this, roomDetailEntity.avatar_address, teacherAvatar);
                    ImageLoader.loadCover(this, roomDetailEntity.avatar_address, coverImage);
                    roomNameText.setText(roomDetailEntity.room_name);
                    showRemark(roomDetailEntity.room_remark);
                }
            }
        } else if ("course_edit".equals(eventEntity.key)) {
            // For this key the value must be a CourseDetailsEntity or null; a null value or empty
            // course_id skips the update.
            CourseDetailsEntity courseEntity = (CourseDetailsEntity) eventEntity.value;
            if (courseEntity != null && !TextUtils.isEmpty(courseEntity.course_id)) {
                List<CoursesEntity.Course> list = presenter.getCourses();
                CoursesEntity.Course course = null;
                // Stops at the first course whose id matches, copying title, status and URL and
                // refreshing once.
                for (int i =  0; i < list.size(); i++) {
                    course = list.get(i);
                    if (courseEntity.course_id.equals(course.course_id)) {
                        course.course_title = courseEntity.course_title;
                        course.status = courseEntity.status;
                        course.course_url = courseEntity.course_url;
                        courseWrapperAdapter.d();
                        break;
                    }
                }
            }
        } else if ("edit_series_title".equals(eventEntity.key)) {
            // For this key the value must be a SeriesDetailEntity or null; only series_title is
            // copied into the first matching entry.
            SeriesDetailEntity seriesDetailEntity = (SeriesDetailEntity) eventEntity.value;
            if (seriesDetailEntity != null && !TextUtils.isEmpty(seriesDetailEntity.series_id)) {
                List<SeriesBean> list = presenter.getSeriesList();
                for (int i = 0; i < list.size(); i++) {
                    SeriesBean seriesBean = list.get(i);
                    if (seriesDetailEntity.series_id.equals(seriesBean.series_id)) {
                        seriesBean.series_title = seriesDetailEntity.series_title;
                        seriesWrapperAdapter.d();
                        break;
                    }
                }
            }
        } else if ("edit_series_img".equals(eventEntity.key)) {
            // Same lookup as the title branch, but only series_img is copied.
            SeriesDetailEntity seriesDetailEntity = (SeriesDetailEntity) eventEntity.value;
            if (seriesDetailEntity != null && !TextUtils.isEmpty(seriesDetailEntity.series_id)) {
                List<SeriesBean> list = presenter.getSeriesList();
                for (int i = 0; i < list.size(); i++) {
                    SeriesBean seriesBean = list.get(i);
                    if (seriesDetailEntity.series_id.equals(seriesBean.series_id)) {
                        seriesBean.series_img = seriesDetailEntity.series_img;
                        seriesWrapperAdapter.d();
                        break;
                    }
                }
            }
        } else if ("edit_series_updown".equals(eventEntity.key)) {
            // Same lookup again, copying only the updown field into the first matching series.
            SeriesDetailEntity seriesDetailEntity = (SeriesDetailEntity) eventEntity.value;
            if (seriesDetailEntity != null && !TextUtils.isEmpty(seriesDetailEntity.series_id)) {
                List<SeriesBean> list = presenter.getSeriesList();
                for (int i = 0; i < list.size(); i++) {
                    SeriesBean seriesBean = list.get(i);
                    if (seriesDetailEntity.series_id.equals(seriesBean.series_id)) {
                        seriesBean.updown = seriesDetailEntity.updown;
                        seriesWrapperAdapter.d();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests another page when the user scrolls near the end of the list that received the
     * scroll, provided the presenter reports more data and no request is pending for that list.
     */
    class LoadMoreScrollListener extends RecyclerView.m {

        @Override
        public void a(RecyclerView recyclerView, int newState) {
            super.a(recyclerView, newState);
        }

        @Override
        public void a(RecyclerView recyclerView, int dx, int dy) {
            super.a(recyclerView, dx, dy);

            if (recyclerView == courseRecyclerView) {
                if (presenter.hasMoreCourses() && !courseLoading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)
                            recyclerView
                            .getLayoutManager();
                    int lastVisibleItemPosition = layoutManager
                            .p();
                    int itemCount = layoutManager
                            .I();
                    // Example: with itemCount 20 the threshold is 16, so a lastVisibleItemPosition
                    // of 17 or more with a positive dy triggers; lists of 5 or fewer items never
                    // trigger.
                    if (itemCount > 5) {
                        if (lastVisibleItemPosition > itemCount - 4 && dy > 0) {
                            // The flag is set before the request so further scroll calls start no
                            // duplicate request until onCourseListLoaded clears it.
                            courseLoading = true;
                            ToastUtil2.show("去加载更多课程");
                            courseWrapperAdapter.d(R.layout.recycler_view_loading);
                            courseWrapperAdapter.d();
                            presenter.loadMoreCourses(liveRoomId);
                        }
                    }
                }
            } else {
                // Any RecyclerView other than courseRecyclerView is treated as the series list.
                if (presenter.hasMoreSeries() && !seriesLoading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)
                            recyclerView
                            .getLayoutManager();
                    int lastVisibleItemPosition = layoutManager
                            .p();
                    int itemCount = layoutManager
                            .I();

                    // Uses the same thresholds as the course branch: more than 5 items, last
                    // visible past itemCount - 4, scrolling with dy > 0.
                    if (itemCount > 5) {
                        if (lastVisibleItemPosition > itemCount - 4 && dy > 0) {
                            // Blocks repeat requests until onSeriesListLoaded clears the flag.
                            seriesLoading = true;
                            seriesWrapperAdapter.d(R.layout.recycler_view_loading);
                            seriesWrapperAdapter.d();
                            presenter.loadMoreSeries(liveRoomId);
                            ToastUtil2.show("去加载更多系列");
                        }
                    }
                }
            }
        }
    }
}
