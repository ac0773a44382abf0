/*
 * Shows the owner's courses, series and live courses in one RecyclerView and drives their loading
 * through the presenter. onStart refreshes all three lists, but skips the reload within a second
 * of the last one while the presenter reports a normal state. Scrolling near the end requests the
 * next page of whichever list is active, chosen by the presenter's empty-hidden flag. Two loading
 * flags block duplicate page requests until the presenter calls initListeners, which clears them
 * and redraws.
 */
package com.dralevo.live.ui.live;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dralevo.live.BaseFragment;
import com.dralevo.live.R;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLiveFragment extends BaseFragment implements LiveContract.LiveListView {

    private LiveAdapter adapter;
    /**
     * Set when a page request starts and cleared only in initListeners, so scrolling runs at most
     * one page load per list at a time.
     */
    private boolean isLoadingCourses;
    private boolean isLoadingLiveCourses;
    /**
     * Time of the last full reload; it starts at 0, so the first onStart always loads.
     */
    private long lastStartTime;

    private LiveContract.LiveListPresenter presenter;

    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_live;
    }

    @Override
    protected BasePresenter2 createLifecycle() {
        // The shop id from the shared cache is passed as the presenter's userId argument, which it
        // sends with course and series requests.
        presenter = new MyLivePresenter(this, ServiceProvider.getHttpHelper(), ServiceProvider.getUserApi(), ServiceProvider.getLiveApi(),
                CommonDataManager.getInstance().getShopInfoCache().getShopId());
        return presenter;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so events arrive only between those two
        // calls.
        EventBus.getDefault().register(this);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        recycledViewPool.setMaxRecycledViews(2, 10);
        recycledViewPool.setMaxRecycledViews(3, 10);
        recycledViewPool.setMaxRecycledViews(4, 10);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LiveAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (presenter.isEmptyHidden()) {
                    // Stops when the live list has no further page or a page load is still
                    // running.
                    if (!presenter.hasMoreLiveCourses() || isLoadingLiveCourses) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();

                    // With 5 or fewer items there is nothing to page past, so no load is
                    // started.
                    if (itemCount <= 5) {
                        return;
                    }
                    itemCount = itemCount - 4;

                    // Loads the next page only when scrolling down and the last visible item has moved
                    // past the item count minus 4, e.g. 8 items give a trigger once the
                    // last visible index exceeds 4.
                    if (lastVisible > itemCount && dy > 0) {
                        isLoadingLiveCourses = true;
                        presenter.loadLiveCourses(false);
                    }
                } else {

                    if (!presenter.hasMoreCourses() || isLoadingCourses) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    if (itemCount <= 5) {
                        return;
                    }
                    itemCount = itemCount - 4;
                    // Example: 12 items give a threshold of 8, so the next course page is
                    // requested once index 9 is visible during a downward scroll.
                    if (lastVisible > itemCount && dy > 0) {
                        isLoadingCourses = true;
                        presenter.loadCourses(false);
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // 状态不是正常，或者距离上次加载超过 1 秒时重新加载
        if (presenter.getState() != 1 || System.currentTimeMillis() - lastStartTime >= 1000L) {
            // All three loads restart, and the presenter updates its overall state only after each
            // of them has reported back.
            presenter.loadCourses(true);
            presenter.loadSeries();
            presenter.loadLiveCourses(true);
            lastStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void initListeners() {
        // Also called after item actions, so both flags clear even when only one list was loading.
        isLoadingCourses = false;
        isLoadingLiveCourses = false;
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        if ("course_series".equals(event.key)) {
            // Live courses are not reloaded here; their previous status still lets the presenter
            // finish its combined state.
            presenter.loadCourses(true);
            presenter.loadSeries();
        } else if ("event_create_subcourse".equals(event.key)) {
            // Zeroing the timestamp makes the next onStart reload regardless of the presenter
            // state.
            lastStartTime = 0L;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
