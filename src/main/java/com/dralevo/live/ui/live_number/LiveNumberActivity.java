/*
 * Shows one course's listeners in a pull-to-refresh list with a load-more footer, and lets
 * managers ban or make guests from the rows. The course id, second course id, course status and
 * lecturer flag come from the intent; the last two decide whether rows offer management buttons. A
 * swipe calls the presenter's first-page load and reaching the footer calls its next-page load.
 * The presenter answers through the View2 callbacks, which pass its list to the adapter, switch
 * the footer and empty view, and put the count in the toolbar. initListener needs wrapperAdapter,
 * so it must run after initData.
 */
package com.dralevo.live.ui.live_number;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseListenerEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.ToolBarView;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.List;

public class LiveNumberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LiveNumberContract.View2, LoadMoreWrapper.OnLoadMoreListener {

    private ToolBarView toolBar;
    private RecyclerView recyclerView;
    private LoadMoreWrapper wrapperAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LiveNumberAdapter listAdapter;
    private LiveNumberPresenter presenter;
    private String courseStatus;
    private boolean lecturer;

    @Override
    public void onResume() {
        super.onResume();
        // Stops any refresh spinner still showing when the screen comes back to the foreground.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_number;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // The presenter is built here from intent extras, before initData runs, because the
        // adapter needs it; courseStatus and lecturer must also be set first.
        String courseId = getIntent().getStringExtra("course_id");
        String mCourseId = getIntent().getStringExtra("m_course_id");
        courseStatus = getIntent().getStringExtra("course_status");
        lecturer = getIntent().getBooleanExtra("isLecturer", false);
        presenter = new LiveNumberPresenter(this, ServiceProvider.getHttpHelper(), ServiceProvider.getLiveApi(), courseId, mCourseId);
        return presenter;
    }

    @Override
    protected void initView() {
        toolBar = (ToolBarView) findView(R.id.toolbar);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        // Registers the empty view under rl_root with the no-listener text and icon; showListeners
        // later shows or hides it with setEmptyVisible.
        showEmptyView(R.id.rl_root, R.layout.layout_emptyview, getString(R.string.no_listener), R.mipmap.image_wu);
    }

    @Override
    protected void initData() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new LiveNumberAdapter(this, presenter, courseStatus, lecturer);
        wrapperAdapter = new LoadMoreWrapper(listAdapter);
        // In this LoadMoreWrapper a layout id of 0 means no footer, so no load-more request can
        // fire before the first page has arrived.
        wrapperAdapter.setLoadMoreView(0);
        recyclerView.setAdapter(wrapperAdapter);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
        // The wrapper asks for more only while a footer layout is set, and showListeners sets one
        // only when the presenter reports more pages.
        wrapperAdapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        presenter.loadFirstPage();
    }

    @Override
    public void onLoadMoreRequested() {
        presenter.loadNextPage();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void showListeners(List<CourseListenerEntity.CourseListenerData> listeners, boolean loadMore) {
        refreshLayout.setRefreshing(false);
        // The presenter passes !endReached here. A full page of 20 rows keeps the loading footer,
        // while a page of 7 sets endReached, passes false, and removes the footer so no further
        // page is requested.
        if (loadMore && listeners != null && listeners.size() > 0) {
            wrapperAdapter.setLoadMoreView(R.layout.recycler_view_loading);
        } else {
            wrapperAdapter.setLoadMoreView(0);
        }
        setEmptyState(getString(R.string.no_listener), R.mipmap.image_wu);
        if (listeners == null || listeners.size() == 0) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        // The adapter gets the presenter's own list, not a copy, so later edits the presenter
        // makes to it, such as a flipped ban_status, appear after refreshList.
        listAdapter.setListeners(listeners);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {
        // Notifies the wrapper, because that is the adapter attached to the RecyclerView.
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void showListenerCount(long count) {
        // The presenter calls this only with a non-zero student_num, so a reply with a zero count
        // leaves the title as it was.
        toolBar.setCenterText(getString(R.string.listener_list_format, count));
    }
}
