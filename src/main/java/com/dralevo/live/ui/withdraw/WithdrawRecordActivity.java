/*
 * Lists past withdrawals page by page, with load-more and no pull-down refresh. initData shows a
 * loading state and asks the presenter for the first page; reaching the end calls
 * loadRecords(false). The presenter appends to the list it shares with the adapter. It then calls
 * showContent, showEmpty, showError, setNoMoreData or finishRefresh to drive the page state and
 * footer.
 */
package com.dralevo.live.ui.withdraw;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.withdraw.adapter.WithdrawRecordAdapter;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;
import com.dralevo.live.view.simplerefresh.SimpleBottomView;
import com.dralevo.live.view.simplerefresh.SimpleLoadView;

public class WithdrawRecordActivity extends BaseActivity implements WithdrawRecordContract.View2 {

    @BindView(R.id.toolbar)
    ToolBarView mToolBarView;
    @BindView(R.id.simple_refresh)
    SimpleRefreshLayout mSimpleRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_parent)
    RelativeLayout mRlParent;

    private WithdrawRecordPresenter presenter;
    private WithdrawRecordAdapter adapter;
    /**
     * Shows the loading, empty, error and content states over mRlParent. It is built in initView,
     * so initData must run after it.
     */
    private PageStatusManager statusView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_record;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return presenter = new WithdrawRecordPresenter(this);
    }

    @Override
    protected void initView() {
        statusView = new PageStatusManager.Builder(mRlParent).build()
                .setEmptyImageRes(R.mipmap.icon_empty_msg)
                .setEmptyDescRes(R.string.empty_withdraw_record);

        // Pull-down is disabled; the first page is requested only from initData, and onRefresh
        // does nothing.
        mSimpleRefreshLayout.setPullDownEnable(false);
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(this));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(this));
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last loaded record; the presenter answers with
                // finishRefresh whatever the outcome.
                presenter.loadRecords(false);
            }
        });

        // The adapter shares the presenter's list object, so records the presenter adds appear
        // after adapter.notifyDataSetChanged() without copying.
        adapter = new WithdrawRecordAdapter(this, presenter.getRecords());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        statusView.showState(PageStatusManager.PageState.LOADING);
        presenter.loadRecords(true);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void finishRefresh() {
        // Called after every load-more response, successful or not, to stop the load-more
        // indicator.
        mSimpleRefreshLayout.onLoadMoreComplete();
    }

    @Override
    public void setNoMoreData() {
        mSimpleRefreshLayout.showNoMore(true);
    }

    @Override
    public void showEmpty() {
        statusView.showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void showError() {
        statusView.showState(PageStatusManager.PageState.ERROR);
    }

    @Override
    public void showContent() {
        statusView.showState(PageStatusManager.PageState.SUCCESS);
        // Needed because the presenter adds records straight into the shared list; switching the
        // state alone would not redraw the rows.
        adapter.notifyDataSetChanged();
    }
}
