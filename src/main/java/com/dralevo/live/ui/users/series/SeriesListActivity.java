/*
 * Shows the full paged list of series with pull-to-refresh and loading of further pages while
 * scrolling. The presenter owns the data list, and initData hands that same instance to
 * SeriesListAdapter, so notifyDataSetChanged in showContent reflects whatever the presenter has
 * added or cleared. A PageStatusManager over the root layout switches between the loading,
 * content, empty and error states. The loadingMore flag stops repeated page requests while
 * scrolling and is cleared by hideRefresh, which each show method calls.
 */
package com.dralevo.live.ui.users.series;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;

public class SeriesListActivity extends BaseActivity implements SeriesListContract.SeriesListView, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private SeriesListContract.SeriesListPresenter presenter;
    /**
     * True while a scroll-triggered page request is outstanding, so further scroll events do not
     * send duplicate requests.
     */
    private boolean loadingMore;
    private PageStatusManager statusLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_number;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Kept in the field as well as returned, because initData and the listeners call the
        // contract methods on it.
        presenter = new SeriesListPresenterImpl(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        ToolBarView tbView = findView(R.id.toolbar);
        tbView.setCenterText(getString(R.string.series_course));

        swipeRefresh = findView(R.id.swipe_refresh_layout);
        recyclerView = findView(R.id.recycler_view);
        RelativeLayout rlRoot = findView(R.id.rl_root);
        statusLayout = new PageStatusManager.Builder(rlRoot).build().setEmptyImageRes(R.mipmap.image_kecheng);
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The adapter gets the presenter's own list instance, so later additions need only a
        // notify call and no new data.
        adapter = new SeriesListAdapter(this, presenter.getSeriesList());
        recyclerView.setAdapter(adapter);
        // The loading state stays up until the first response leads to content, empty or error.
        statusLayout.showState(PageStatusManager.PageState.LOADING);
        presenter.requestData(true);
    }

    @Override
    protected void initListener() {
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisible = manager.findLastVisibleItemPosition();
                // Example: with 30 items, end is 26, so a downward scroll that shows position 26
                // or later asks for the next page.
                int end = manager.getItemCount() - 4;
                // Load the next page when scrolling down close to the end of the list
                if (!loadingMore && lastVisible >= end && dy > 0) {
                    loadingMore = true;
                    // If the presenter already knows no more pages exist, it returns without any
                    // callback, so loadingMore stays true until a later refresh reaches
                    // hideRefresh.
                    presenter.requestData(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull restarts from the first page, and the presenter replaces the list only if that
        // page has rows.
        presenter.requestData(true);
    }

    @Override
    public void showContent() {
        hideRefresh();
        statusLayout.showState(PageStatusManager.PageState.SUCCESS);
        // Redraws every row from the shared list, which also restores the divider on the row that
        // used to be last.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        hideRefresh();
        statusLayout.setEmptyDescRes(R.string.not_join_series).showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void showError(String errorMsg) {
        hideRefresh();
        statusLayout.setErrorDesc(errorMsg).showState(PageStatusManager.PageState.ERROR);
    }

    @Override
    public void hideRefresh() {
        // Clears both the load-more gate and the refresh spinner, so any outcome of a request
        // allows the next scroll-triggered load.
        loadingMore = false;
        swipeRefresh.setRefreshing(false);
    }
}
