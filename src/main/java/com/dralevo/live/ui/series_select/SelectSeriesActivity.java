/*
 * Shows a paged list of the shop's series for choosing one, in one of two modes set by the launch
 * extras. startForCourse sets need_post, so the toolbar confirm asks the presenter to add the
 * course to the chosen series. startForSelection passes a series id to preselect, and confirm
 * simply returns the choice. Each onStart, and each scroll near the end, asks the presenter for
 * another page; the presenter reports back through the SeriesView callbacks, which switch the page
 * state and refresh the adapter.
 */
package com.dralevo.live.ui.series_select;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.releaseseries.ReleaseSeriesActivity;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;

import org.greenrobot.eventbus.EventBus;

public class SelectSeriesActivity extends BaseActivity implements View.OnClickListener, SelectSeriesContract.SeriesView {

    public static void startForCourse(Activity activity, int requestCode, String courseId, boolean needPost) {
        Intent intent = new Intent(activity, SelectSeriesActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("need_post", needPost);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForSelection(Activity activity, int requestCode, String seriesId) {
        Intent intent = new Intent(activity, SelectSeriesActivity.class);
        intent.putExtra("select_series", seriesId);
        activity.startActivityForResult(intent, requestCode);
    }

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Guards against overlapping scroll-triggered page requests; it is set before each such load
     * and cleared by initListeners, showError and showEmpty.
     */
    private boolean loadingMore;
    private SelectSeriesContract.SeriesPresenter presenter;
    private ToolBarView toolbar;
    private PageStatusManager stateLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_recycler;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        presenter = new SeriesListPresenter(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper(),
                CommonDataManager.getInstance().getShopInfoCache().getShopId(), getIntent().getStringExtra("select_series"));
        return presenter;
    }

    @Override
    protected void initView() {
        toolbar = findView(R.id.toolbar);
        recyclerView = findView(R.id.recycler_view);
        FrameLayout fl_container = findView(R.id.fl_container);
        stateLayout = new PageStatusManager.Builder(fl_container).build()
                .setEmptyDescRes(R.string.none_series)
                .setEmptyButton(getString(R.string.create_series), view ->
                        startActivity(new Intent(this, ReleaseSeriesActivity.class)));
    }

    @Override
    protected void initData() {
        toolbar.setCenterText(getString(R.string.choose_series));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new SeriesSelectAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        stateLayout.showState(PageStatusManager.PageState.LOADING);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning from another screen requests the
        // next page while the presenter still has more.
        presenter.loadMore();
    }

    @Override
    protected void initListener() {
        toolbar.setRightClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Loads while scrolling down once the last visible row is within four of the end;
                // for example, with 15 rows, reaching position 11 triggers a load.
                if (!loadingMore
                        && (lastVisibleItem >= totalItemCount - 4) && dy > 0) {
                    loadingMore = true;
                    presenter.loadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The toolbar's right button is the confirm action; need_post defaults to false, so a
        // selection launch returns the choice directly.
        if (getIntent().getBooleanExtra("need_post", false)) {
            presenter.addToSeries(getIntent().getStringExtra("course_id"));
        } else {
            finishWithSelection();
        }
    }

    @Override
    public void initListeners() {
        toolbar.setRightText(getString(R.string.sure));
        loadingMore = false;
        stateLayout.showState(PageStatusManager.PageState.SUCCESS);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        loadingMore = false;
        stateLayout.setErrorDesc(msg).showState(PageStatusManager.PageState.ERROR);
    }

    @Override
    public void refreshRows() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        loadingMore = false;
        stateLayout.setEmptyImageRes(R.mipmap.image_course_classify_none).showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void finishWithSelection() {
        Intent intent = new Intent();
        // This may be null when no series is selected.
        intent.putExtra("select_series", presenter.getSelectedSeries());
        intent.putExtra("course_id", getIntent().getStringExtra("course_id"));
        setResult(RESULT_OK, intent);
        EventBus.getDefault().post(new EventEntity("course_series", null));
        finish();
    }
}
