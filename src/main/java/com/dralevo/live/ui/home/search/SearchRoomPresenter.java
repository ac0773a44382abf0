/*
 * Keeps a paged list of room search results for a list view and fetches them through the app API
 * with RxJava. search starts over: it cancels any running request, reloads the first page and
 * replaces the list. loadMore appends the next page, using the current list size as the offset.
 * Both share the rooms list and the hasMore flag, which turns false once a page returns fewer than
 * pageSize rows, so later loadMore calls end at once.
 */
package com.dralevo.live.ui.home.search;

import com.dralevo.live.R;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.SearchResultEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class SearchRoomPresenter extends BasePresenter implements ListSearchContract.ListPresenter<SearchResultEntity.SearchRoomBean> {

    private ListSearchContract.ListView view;

    private AppApi repository;
    private SchedulerProvider schedulers;
    private Disposable searchDisposable;
    private Disposable loadMoreDisposable;

    private List<SearchResultEntity.SearchRoomBean> rooms;
    private String keyword;
    private final int pageSize = 20;

    /**
     * Reset by search; once false, loadMore makes no request until the next search.
     */
    private boolean hasMore = true;

    SearchRoomPresenter(ListSearchContract.ListView view, AppApi repository, SchedulerProvider schedulers) {
        this.view = view;
        this.repository = repository;
        this.schedulers = schedulers;

        rooms = new ArrayList<>();
        keyword = "";
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public List<SearchResultEntity.SearchRoomBean> getSeries() {
        // Returns the live list itself, so the view sees later appends and clears without calling
        // this again.
        return rooms;
    }

    @Override
    public void setSeries(List<SearchResultEntity.SearchRoomBean> rooms) {
        // Null or empty input is ignored, leaving the current results in place.
        if (rooms != null && rooms.size() > 0) {
            this.rooms.clear();
            this.rooms.addAll(rooms);
        }
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        hasMore = true;
        // Cancelling the previous request keeps a slow earlier response from overwriting the new
        // results.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed()) {
            loadMoreDisposable.dispose();
            // The cancelled page will never report back, so the view is told here that loading has
            // ended.
            view.onLoadMoreComplete();
        }

        // No offset asks for the first page.
        searchDisposable = repository.search(keyword, "1", pageSize, null)
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<SearchResultEntity>>) entity -> {
                    // A failed response shows its message and stops here; a success with no
                    // res_data is dropped by the next filter without any view call.
                    if (entity.isSuccess()) {
                        return true;
                    }
                    view.showError(entity.msg);
                    return false;
                })
                .map(entity -> entity.res_data)
                .filter((Predicate<SearchResultEntity>) entity -> entity != null)
                .subscribe((Consumer<SearchResultEntity>) entity -> {
                    List<SearchResultEntity.SearchRoomBean> rooms = entity.room_list;
                    // The list is cleared even when the new page is empty, so old results never
                    // show beside the empty state.
                    this.rooms.clear();
                    if (rooms != null && rooms.size() > 0) {
                        this.rooms.addAll(rooms);
                        // For example 13 rows against a pageSize of 20 means there is no further
                        // page.
                        if (rooms.size() < pageSize) {
                            hasMore = false;
                        }
                    }
                    if (this.rooms.size() == 0) {
                        view.showEmpty();
                    } else {
                        view.showResults();
                    }
                }, (Consumer<Throwable>) e -> {
                    e.printStackTrace();
                    view.showError(view.getString(R.string.network_error));
                });
        addDisposable(searchDisposable);
    }

    @Override
    public void loadMore() {
        if (!hasMore) { // 没有更多数据时直接结束加载
            view.onLoadMoreComplete();
            return;
        }
        // The offset is the count already held: with 40 rows loaded, the request asks from offset
        // "40".
        String offset = rooms.size() + "";
        loadMoreDisposable = repository.search(keyword, "1", pageSize, offset)
                .filter(new TokenExpiredFilter())
                .filter((Predicate<BaseEntity<SearchResultEntity>>) entity -> {
                    // Any failure or missing list ends paging for this search and closes the
                    // loading state.
                    if (!entity.isSuccess() || entity.res_data == null || entity.res_data.room_list == null) {
                        hasMore = false;
                        view.onLoadMoreComplete();
                        return false;
                    }
                    return true;
                })
                .map(entity -> entity.res_data.room_list)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe((Consumer<List<SearchResultEntity.SearchRoomBean>>) rooms -> {
                    // An empty page also ends paging; in every case the loading state is closed.
                    if (rooms.size() > 0) {
                        this.rooms.addAll(rooms);
                        if (rooms.size() < pageSize) {
                            hasMore = false;
                        }
                        view.showResults();
                    } else {
                        hasMore = false;
                    }
                    view.onLoadMoreComplete();
                }, (Consumer<Throwable>) e -> {
                    // Errors close the loading state but leave hasMore set, so a later loadMore
                    // retries the same offset.
                    e.printStackTrace();
                    view.onLoadMoreComplete();
                });
        addDisposable(loadMoreDisposable);
    }
}
