/*
 * Shows the session user's live room: a header with avatar, room name, remark and fan count above
 * a pull-to-refresh course list. The activity implements both RoomContract.RoomView and
 * LiveMainContract.LiveMainView and hands itself to a LivePresenter and a RoomPresenter;
 * showCourses fills the list while the show* header methods fill the header. CourseAdapter is
 * wrapped in header, empty and load-more adapters, and all of them share the one courses list that
 * showCourses refills in place. A swipe refresh reloads both presenters, and a "liveroom_edit"
 * EventBus event updates the header directly.
 */
package com.dralevo.live.ui.live_main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogBuilder;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.LiveroomDetailEntity;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.ui.room.CourseAdapter;
import com.dralevo.live.ui.room.RoomContract;
import com.dralevo.live.ui.room.RoomPresenter;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.IntentNavigator;
import com.dralevo.live.util.SessionManager;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveMainActivity extends BaseActivity
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RoomContract.RoomView,
    LiveMainContract.LiveMainView {

  private RecyclerView recyclerView;
  /**
   * The innermost adapter; the RecyclerView only sees the wrapper chain built in initData.
   */
  private CourseAdapter courseAdapter;

  private LivePresenter livePresenter;
  RoomPresenter roomPresenter;

  private View headView;

  private View headLayout;
  private View fansLayout;
  private ImageView roomHeadImage;
  private TextView roomNameView;
  private TextView roomRemarkView;
  private TextView fansNumView;
  private TextView shareView;

  private SwipeRefreshLayout refreshLayout;

  /**
   * The outermost wrapper, kept so that showCourses can switch the loading footer on and off.
   */
  private LoadMoreWrapper wrapperAdapter;

  private ShareInfoEntity shareInfo;
  /**
   * The backing list shared by reference with courseAdapter; it must be changed in place rather
   * than replaced.
   */
  private ArrayList<CoursesEntity.Course> courses;

  private String roomId;

  private String avatarAddress;
  private String roomName;
  private String roomRemark;

  boolean loaded = false;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_live_main;
  }

  @Override
  protected BasePresenter createPresenter() {
    // Returns null because this screen needs two presenters, which createPresenters supplies.
    return null;
  }

  @Override
  protected List<BasePresenter> createPresenters() {
    List<BasePresenter> presenters = new ArrayList<>();
    // Both presenters are also kept in fields because initData, onRefresh and the adapter call
    // them directly; they stay null until this method has run.
    livePresenter = new LivePresenter(this, ConfigUtils.getApiRepository(), ConfigUtils.getLocalRepository(),
        ConfigUtils.getShareRepository(), SessionManager.getInstance());
    roomPresenter = new RoomPresenter(this, ConfigUtils.getApiRepository(), ConfigUtils.getLocalRepository(),
        SessionManager.getInstance());
    presenters.add(livePresenter);
    presenters.add(roomPresenter);
    return presenters;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Clears any refresh spinner each time the activity comes back to the foreground.
    refreshLayout.setRefreshing(false);
  }

  @Override
  protected void initView() {
    recyclerView = (RecyclerView) findView(R.id.recycler_view);
    refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
    shareView = (TextView) findView(R.id.tv_live_share);

    // The header is inflated with no parent because initData hands it to HeaderAndFooterWrapper
    // instead of attaching it to a layout.
    headView = LayoutInflater.from(this).inflate(R.layout.view_live_main_head, null);
    roomHeadImage = (ImageView) headView.findViewById(R.id.iv_room_head);
    roomNameView = (TextView) headView.findViewById(R.id.tv_room_name);
    roomRemarkView = (TextView) headView.findViewById(R.id.tv_room_remark);
    fansNumView = (TextView) headView.findViewById(R.id.tv_room_fans_num);
    fansLayout = headView.findViewById(R.id.ll_fans);
    headLayout = headView.findViewById(R.id.ll_head);

    // The activity-level empty view sits in the fl_container frame and is toggled by showCourses.
    initEmptyView(R.id.fl_container, R.layout.layout_emptyview, "暂时还没有课程哟~", R.mipmap.image_kecheng);
  }

  @Override
  protected void initData() {
    // Only the header data load starts here; the course list stays empty until showCourses is
    // called.
    livePresenter.loadData();

    refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);

    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(manager);

    // The list must exist before CourseAdapter is built, since the adapter receives this same
    // instance.
    courses = new ArrayList<>();
    courseAdapter = new CourseAdapter(this, courses, roomPresenter);
    courseAdapter.b(true);

    // CourseAdapter sits inside the header, empty and load-more wrappers, and only the outermost
    // is set on the RecyclerView, so the header, empty and footer rows come from the wrappers.
    HeaderAndFooterWrapper headerWrapper = new HeaderAndFooterWrapper(courseAdapter);
    headerWrapper.addHeaderView(headView);

    EmptyWrapper emptyWrapper = new EmptyWrapper(headerWrapper);
    emptyWrapper.setEmptyView(R.layout.layout_emptyview);

    wrapperAdapter = new LoadMoreWrapper(emptyWrapper);
    // Starts with 0, no loading footer, until showCourses reports more pages.
    wrapperAdapter.setLoadMoreView(0);
    recyclerView.setAdapter(wrapperAdapter);

  }

  @Override
  public void showCourses(List<CoursesEntity.Course> courseList, boolean hasMore) {
    // Refills in place so that the adapter, which holds this list, sees the new courses; a null
    // courseList would throw in addAll.
    courses.clear();
    courses.addAll(courseList);

    refreshLayout.setRefreshing(false);

    // When hasMore is true the recycler_view_loading footer is set; otherwise it passes 0, the
    // same value initData starts with.
    if (hasMore) {
      wrapperAdapter.setLoadMoreView(R.layout.recycler_view_loading);
    } else {
      wrapperAdapter.setLoadMoreView(0);
    }

    wrapperAdapter.d();

    // The empty view's text and icon are reset on every call, and it is shown only when the
    // refreshed list has no courses.
    setEmptyView("暂时还没有课程哟~", R.mipmap.image_kecheng);
    showEmptyView(courses.size() == 0);
  }

  @Override
  public void setRefreshing(boolean refresh) {
    refreshLayout.setRefreshing(refresh);
  }

  @Override
  public void showToast(String msg) {
    IntentNavigator.showToast(this, msg);
  }

  @Override
  protected void initListener() {
    headLayout.setOnClickListener(this);
    fansLayout.setOnClickListener(this);
    shareView.setOnClickListener(this);
    refreshLayout.setOnRefreshListener(this);
    recyclerView.setOnScrollListener(new LiveMainScrollListener(this));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_live_share:
        // Sharing needs a room id from the session; with a null or empty id the click does
        // nothing.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getUserInfo().getRoomId())) {
          DialogBuilder.getInstance().showShareDialog(LiveMainActivity.this, "2",
              SessionManager.getInstance().getUserInfo().getRoomId());
        }
        break;
      case R.id.ll_head:
        // The room detail and fans pages both use the session's room id, not the roomId field that
        // setRoomId stores.
        IntentNavigator.openLiveRoomDetail(this, SessionManager.getInstance().getUserInfo().getRoomId());
        break;

      case R.id.ll_fans:
        // The fans page opens in a web view at the session's fans URL, with room_id passed as a
        // parameter.
        Map<String, String> params = new HashMap<>();
        params.put("room_id", SessionManager.getInstance().getUserInfo().getRoomId());
        IntentNavigator.openWebView(this, SessionManager.getInstance().getFansUrl(), params);
        break;

      case R.id.iv_room_head:
        // Opens the avatar in the image pager only after showAvatar has stored an address, passing
        // a one-item list that starts at index 0.
        if (!TextUtils.isEmpty(avatarAddress)) {
          List<String> strings = new ArrayList<>();
          strings.add(avatarAddress);
          ImagePagerActivity.start(this, strings, 0);
        }
        break;
    }
  }

  @Override
  public void onDuration(long duration) {

  }

  @Override
  public void onRefresh() {
    // A pull refresh reloads both the header data and the courses; the spinner stops in
    // showCourses or through setRefreshing.
    livePresenter.loadData();
    roomPresenter.loadData();
  }

  @Override
  public void setShareInfo(ShareInfoEntity shareInfo) {
    this.shareInfo = shareInfo;
  }

  @Override
  public void showAvatar(String avatar) {
    // Keeps the address so that a tap on the avatar can open it full size.
    avatarAddress = avatar;
    ImageLoader.loadAvatar(this, avatar, roomHeadImage);
  }

  @Override
  public void showRoomName(String roomName) {
    this.roomName = roomName;
    roomNameView.setText(roomName);
  }

  @Override
  public void showFansNum(String fansNum) {
    fansNumView.setText(fansNum);
  }

  @Override
  public void showRoomRemark(String roomRemark) {
    this.roomRemark = roomRemark;
    // A null or empty remark falls back to a placeholder in the tip color, while a real remark
    // uses the accent color.
    if (!TextUtils.isEmpty(roomRemark)) {
      roomRemarkView.setTextColor(
          ContextCompat.getColor(this, R.color.text_accent));
      roomRemarkView.setText(roomRemark);
    } else {
      roomRemarkView.setTextColor(
          ContextCompat.getColor(this, R.color.text_tip));
      roomRemarkView.setText("暂无简介");
    }
    // A single-line remark is centered, and longer text aligns to the start.
    if (roomRemarkView.getLineCount() == 1) {
      roomRemarkView.setGravity(Gravity.CENTER);
    } else {
      roomRemarkView.setGravity(Gravity.START);
    }
  }

  @Override
  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here is paired with the unregister in onDestroy, so the bus stops delivering to
    // this activity once it is destroyed.
    EventBus.getDefault().register(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(EventEntity event) {
    if ("liveroom_edit".equals(event.key)) {
      // For this key, value must be a LiveroomDetailEntity, or the cast throws.
      LiveroomDetailEntity detail = (LiveroomDetailEntity) event.value;
      // Reuses the show* methods so that the stored name, remark and avatar address stay in step
      // with the views.
      showRoomName(detail.room_name);
      showRoomRemark(detail.room_remark);
      showAvatar(detail.avatar_address);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }
}
