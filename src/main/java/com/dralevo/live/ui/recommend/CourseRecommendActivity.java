/*
 * Shows a pull-to-refresh list of recommended courses and switches a status overlay between
 * loading, content, empty and error. The presenter fetches the course list and owns it. The
 * adapter is built over that same list, so this activity only asks for loads and redraws or
 * changes the overlay when the presenter answers through the View2 callbacks. initData needs
 * createPresenter to have run first, because it hands the presenter to the adapter and calls
 * loadData on it.
 */
package com.dralevo.live.ui.recommend;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;

/**
 * 首页推荐的课程
 */
public class CourseRecommendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CourseRecommendContract.View2 {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    private PageStatusManager stateLayout;

    private RecyclerView.Adapter adapter;

    private CourseRecommendContract.Presenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_number;
    }

    @Override
    protected BasePresenter2 createPresenter() {

        // The count stored under recommendNum is passed straight through; the presenter replaces
        // zero or any negative value with 30.
        presenter = new CourseRecommendPresenter(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper(), CommonDataManager.getInstance().getInt("recommendNum"));
        return presenter;
    }

    @Override
    protected void initView() {

        ((ToolBarView) findView(R.id.toolbar)).setCenterText(getString(R.string.hot_course));
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        RelativeLayout rlBg = (RelativeLayout) findView(R.id.rl_root);
        stateLayout = new PageStatusManager.Builder(rlBg).build();
    }

    @Override
    protected void initData() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        adapter = new CourseRecommendAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // Only the first load shows the loading overlay; a later load started by a swipe relies on
        // the refresh spinner instead.
        stateLayout.showState(PageStatusManager.PageState.LOADING);
        presenter.loadData();
    }

    @Override
    protected void initListener() {

        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {

        presenter.loadData();
    }

    @Override
    public void showSuccess() {

        // Every outcome stops the spinner, since a swipe and the first load end in the same
        // callbacks.
        swipeRefresh.setRefreshing(false);
        stateLayout.showState(PageStatusManager.PageState.SUCCESS);
        // The adapter holds the presenter's list, which was refilled in place, so a redraw is all
        // that is needed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {

        swipeRefresh.setRefreshing(false);
        stateLayout.showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void showError(String msg) {

        swipeRefresh.setRefreshing(false);
        stateLayout.setErrorDesc(msg).showState(PageStatusManager.PageState.ERROR);
    }
}
