/*
 * Shows one course category as a pull-to-refresh list. On start it shows a loading state and asks
 * CoursePresenter for the category named by the "course_id" argument. The presenter answers with
 * showSuccess, showEmpty or showError, and the adapter reads its lists straight from the
 * presenter. Scrolling near the end asks for the next page, and loadingMore blocks repeat requests
 * until onLoadMoreFinished. A refresh goes through the parent UserCourseFragment, which may reload
 * the category tabs instead.
 */
package com.dralevo.live.ui.users.course;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.dralevo.live.BaseFragment;
import com.dralevo.live.R;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;

/**
 * 课程分类Fragment
 */
public class CourseClassifyFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        CourseContract.View2 {

    private CourseContract.Presenter presenter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private CourseAdapter adapter;
    private PageStatusManager stateLayout;

    /**
     * Set when a next-page request starts and cleared only by onLoadMoreFinished.
     */
    private boolean loadingMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_classify;
    }

    @Override
    protected com.dralevo.live.mvp.BasePresenter2 createLifecycle() {
        // The "recommendNum" value read from CommonDataManager is passed to the presenter
        // unchanged.
        presenter = new CoursePresenter(this,
                ServiceProvider.getGroupApi(),
                ServiceProvider.getUserApi(),
                ServiceProvider.getHttpHelper(),
                CommonDataManager.getInstance().getInt("recommendNum"));
        return presenter;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        FrameLayout layout = (FrameLayout) findView(R.id.fl_container);
        // The state layout covers the list container and shows this page's own empty text and
        // image.
        stateLayout = new PageStatusManager.Builder(layout)
                .build()
                .setEmptyDescRes(R.string.classify_empty_course)
                .setEmptyImageRes(R.mipmap.image_course_classify_none);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = recyclerView.getRecycledViewPool();
        // Keeps up to 6 recycled views of view type 2 and up to 10 of type 3.
        viewPool.setMaxRecycledViews(2, 6);
        viewPool.setMaxRecycledViews(3, 10);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        adapter = new CourseAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);

        // The home tab is created with an empty bundle, so for it this id is null.
        String classifyId = getArguments().getString("course_id");
        stateLayout.showState(PageStatusManager.PageState.LOADING);
        presenter.loadCourses(classifyId);
    }

    @Override
    protected void initEvents() {
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                if (loadingMore)
                    return;
                // Fires only while scrolling down with the last visible item within four rows of
                // the end; with 20 items, position 16 or later triggers it.
                if (lastItem >= count - 4 && dy > 0) {
                    loadingMore = true;
                    presenter.loadMore();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Clears the spinner so that it is not still showing when the fragment comes back.
        swipeRefreshLayout.setRefreshing(false);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // With exactly one category, the parent reloads its tab list and returns false, so this
        // tab skips its own reload; otherwise it reloads its courses. Without a parent fragment,
        // nothing is reloaded.
        if (getParentFragment() != null
                && (((UserCourseFragment) getParentFragment()).reloadIfSingleCourse())) {
            String classifyId = getArguments().getString("course_id");
            presenter.loadCourses(classifyId);
        }
    }

    @Override
    public void showSuccess() {
        swipeRefreshLayout.setRefreshing(false);
        stateLayout.showState(PageStatusManager.PageState.SUCCESS);
        // The list is redrawn from the presenter's lists after every success or empty result.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        swipeRefreshLayout.setRefreshing(false);
        stateLayout.showState(PageStatusManager.PageState.EMPTY);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        swipeRefreshLayout.setRefreshing(false);
        // The list is not redrawn on error, so rows already shown stay in place.
        stateLayout.showState(PageStatusManager.PageState.ERROR);
    }

    @Override
    public void updateFooter() {
        // Redraws the row at position 1 when there are banners and at position 0 otherwise.
        adapter.notifyItemChanged(presenter.getBanners().size() > 0 ? 1 : 0);
    }

    @Override
    public void onLoadMoreFinished() {
        loadingMore = false;
    }

    @Override
    public void onDestroy() {
        // Stops the banner's auto scroll before the fragment is torn down.
        adapter.release();
        super.onDestroy();
    }
}
