/*
 * Shows one kind of course earnings, tickets or rewards, as a list that grows by load-more, with
 * loading, empty, error and content states. The kind and the course id come from fragment
 * arguments. The list presenter keeps the rows and calls back into this fragment to switch states
 * and to stop or end load-more. Pull-down refresh is disabled, so initData requests the first page
 * once and the load-more callback requests every later page.
 */
package com.dralevo.live.ui.course_profit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.live.BaseFragment;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.course_profit.adapter.CourseProfitAdapter;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.simplerefresh.SimpleBottomView;
import com.dralevo.live.view.simplerefresh.SimpleLoadView;

/**
 * 课程门票/打赏收益列表
 *
 */
public class CourseProfitListFragment extends BaseFragment implements CourseProfitContract.ProfitListView {

    @BindView(R.id.rl_parent)
    RelativeLayout mRlParent;
    @BindView(R.id.simple_refresh)
    SimpleRefreshLayout mSimpleRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private String courseId;
    private PageStatusManager stateLayout;
    private CourseProfitAdapter adapter;
    private CourseProfitListPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_ticket;
    }

    @Override
    protected BasePresenter2 createLifecycle() {
        presenter = new CourseProfitListPresenter(this);
        return presenter;
    }

    @Override
    protected void initView() {
        courseId = getArguments().getString("course_id");
        String filterType = getArguments().getString("key_type");
        // Set before the state layout is built, because the empty message below asks the presenter
        // whether this is the ticket list.
        presenter.setFilterType(filterType);   // 门票 / 打赏
        stateLayout = new PageStatusManager.Builder(mRlParent).build()
                .setEmptyImageRes(R.mipmap.icon_empty_msg)
                .setEmptyDesc(presenter.isTicketType() ?
                        getString(R.string.empty_course_ticket) :
                        getString(R.string.empty_course_reward))
                .setErrorImageRes(R.mipmap.image_chucuo);

        mSimpleRefreshLayout.setPullDownEnable(false);
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(getActivity()));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(getActivity()));
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadProfits(false, courseId);
            }
        });

        // The adapter is given the presenter, which holds the rows; showSuccess only notifies it
        // of changes.
        adapter = new CourseProfitAdapter(getActivity(), presenter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The loading state stays up until the presenter's first-page result switches it to
        // content, empty or error.
        stateLayout.showState(PageStatusManager.PageState.LOADING);
        // 第一页数据需要手动刷新
        presenter.loadProfits(true, courseId);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void initListeners() {
        // The presenter calls this when the first page fails; it shows the error state.
        stateLayout.showState(PageStatusManager.PageState.ERROR);
    }

    @Override
    public void showEmpty() {
        stateLayout.showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void finishRefresh() {
        // Stops the load-more indicator. The presenter calls this after each later page, whether
        // the page succeeded or failed.
        mSimpleRefreshLayout.onLoadMoreComplete();
    }

    @Override
    public void finishLoadMore() {
        // Shows the no-more footer once a page returned fewer than 15 rows.
        mSimpleRefreshLayout.showNoMore(true);
    }

    @Override
    public void showSuccess() {
        stateLayout.showState(PageStatusManager.PageState.SUCCESS);
        adapter.notifyDataSetChanged();
    }

}
