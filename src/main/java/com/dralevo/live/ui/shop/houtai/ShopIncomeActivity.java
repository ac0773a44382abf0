/*
 * The adapter draws rows straight from the presenter's income list, so the presenter adds pages
 * and hideLoading refreshes the rows and picks the empty or filled state. The loading flag is set
 * before each page request and cleared only in hideLoading, which stops the scroll listener from
 * asking for a page while one is still pending.
 */
package com.dralevo.live.ui.shop.houtai;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.ShopIncomeListEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * The shop's income records, newest page first; the next page loads when the list is scrolled
 * near its end.
 */
public class ShopIncomeActivity extends BaseActivity implements ShopIncomeContract.ShopIncomeView {

    private ShopIncomePresenterImpl presenter;
    private ToolBarView toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private PageStatusManager stateLayout;
    /**
     * True from a page request until hideLoading; while it is true, scrolling requests nothing.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_recycler;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        presenter = new ShopIncomePresenterImpl(this, this);
        return presenter;
    }

    @Override
    protected void initView() {
        toolbar = findView(R.id.toolbar);
        recyclerView = findView(R.id.recycler_view);
        FrameLayout container = findView(R.id.fl_container);
        stateLayout = new PageStatusManager.Builder(container).build();
    }

    @Override
    protected void initData() {
        toolbar.setCenterText(getString(R.string.course_income));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list passed in is the presenter's own, not a copy made here, so rows the presenter
        // adds appear after notifyDataSetChanged.
        adapter = new CommonAdapter<ShopIncomeListEntity.ShopIncomeBean>(this, R.layout.item_course_profit, presenter.getIncomeList()) {
            @Override
            protected void convert(ViewHolder holder, ShopIncomeListEntity.ShopIncomeBean item, int position) {
                holder.setText(R.id.tv_profit_sum, getString(R.string.profit_course, PriceUtil.format(item.profit_amount, 2)));
                holder.setText(R.id.tv_profit_from, getString(R.string.profit_course_from, item.title));
                holder.setText(R.id.tv_profit_time, TimeUtils.formatTime(item.create_time, "yyyy-MM-dd"));
            }
        };
        recyclerView.setAdapter(adapter);
        // The loading state covers the list until the first hideLoading.
        stateLayout.showState(PageStatusManager.PageState.LOADING);
        loading = true;
        presenter.loadFirstPage();
    }

    @Override
    protected void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads only while scrolling down, when the presenter reports more pages, no
                // request is pending and the last visible row is within four of the end. With 20
                // rows, showing row index 16 qualifies, since 16 >= 20 - 4.
                if (!loading && presenter.isHasMore() && dy > 0
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 4) {
                    loading = true;
                    presenter.loadNextPage();
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        loading = false;
        adapter.notifyDataSetChanged();
        // An empty list after a load shows the empty state instead of a blank list.
        stateLayout.showState(presenter.getIncomeList().isEmpty()
                ? PageStatusManager.PageState.EMPTY : PageStatusManager.PageState.SUCCESS);
    }
}
