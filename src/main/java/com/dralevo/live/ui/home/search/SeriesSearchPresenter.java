/*
 * Series-only search. search fetches a first page of up to 20 SeriesBean items into the series
 * list, and loadMore appends following pages using the list's current size as the offset. The list
 * is seeded by setSeries and read by the view's adapter through getSeries; it is only ever changed
 * in place. Starting a search cancels any running search or page request, and subscribers run on
 * the main-thread scheduler, reporting through showResults, showEmpty, showError and
 * onLoadMoreComplete.
 */
package com.dralevo.live.ui.home.search;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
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

class SeriesSearchPresenter extends BasePresenter implements ListSearchContract.ListPresenter<SeriesBean> {
	private ListSearchContract.ListView view;
	private AppApi repository;
	private SchedulerProvider schedulerProvider;

	private String keyword;
	private List<SeriesBean> series;

	SeriesSearchPresenter(ListSearchContract.ListView view, AppApi repository, SchedulerProvider schedulerProvider) {
		this.view = view;
		this.repository = repository;
		this.schedulerProvider = schedulerProvider;
		series = new ArrayList<>();
		// Starts as an empty string rather than null.
		keyword = "";
	}

	private final int pageSize = 20;
	/**
	 * Starts true, so a list seeded through setSeries can be paged before any search is made.
	 */
	private boolean hasMore = true;

	@Override
	public void setKeyword(String keyword) {
		// Only stores the keyword, which the next loadMore sends; it sends no request itself.
		this.keyword = keyword;
	}

	@Override
	public List<SeriesBean> getSeries() {
		return series;
	}

	@Override
	public void setSeries(List<SeriesBean> input) {
		// Null or empty input is ignored and leaves the current contents in place.
		if(input != null && input.size() > 0) {
			series.clear();
			series.addAll(input);
		}
	}

	private Disposable searchDisposable;
	@Override
	public void search(String keyword) {
		this.keyword = keyword;
		hasMore = true;

		// Disposing the previous search keeps a late response for an old keyword from replacing
		// the list.
		if (searchDisposable != null && !searchDisposable.isDisposed()) searchDisposable.dispose();
		if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed()) {
			loadMoreDisposable.dispose();
			// The disposed page request will never report completion itself, so this call clears
			// the view's loadingMore flag.
			view.onLoadMoreComplete();
		}
		// Both this request and loadMore send "3"; the first page sends a null offset.
		searchDisposable = repository.search(keyword, "3", pageSize, null)
				.filter(new TokenExpiredFilter())
				.subscribeOn(schedulerProvider.ioScheduler())
				.observeOn(schedulerProvider.mainThreadScheduler())
				.filter((Predicate<BaseEntity<SearchResultEntity>>) data -> {
					// A non-success response shows the server message and is dropped before the
					// list is touched.
					if (data.isSuccess()) {
						return true;
					}
					view.showError(data.msg);
					return false;
				})
				.map(data -> data.res_data)
				.filter((Predicate<SearchResultEntity>) data -> data != null)
				.subscribe((Consumer<SearchResultEntity>) data -> {
					List<SeriesBean> series_list = data.series_list;

					// Cleared before refilling, so a response with no series empties the old
					// results and leads to showEmpty.
					series.clear();
					if (series_list != null && series_list.size() > 0) {
						series.addAll(series_list);

						// Example: a first page of 12 series (fewer than 20) ends paging.
						if (series_list.size() < pageSize) hasMore = false;
					}
					if (series.size() == 0) view.showEmpty();
					else view.showResults();
				}, (Consumer<Throwable>) throwable -> {
					throwable.printStackTrace();
					view.showError(view.getString(R.string.network_error));
				});
		addDisposable(searchDisposable);
	}

	private Disposable loadMoreDisposable;
	@Override
	public void loadMore() {
		if (!hasMore) {
			view.onLoadMoreComplete();
		} else {
			// The offset is the list size: after 20 seeded or fetched series it asks for "20", and
			// after another full page for "40".
			loadMoreDisposable = repository.search(keyword, "3", pageSize, series.size() + "")
					.filter(new TokenExpiredFilter())
					.filter((Predicate<BaseEntity<SearchResultEntity>>) response -> {
						// A response that fails this check ends paging and still reports
						// completion, because the subscriber will not run.
						if (response.isSuccess() && response.res_data != null && response.res_data.series_list != null) {
							return true;
						}
						hasMore = false;
						view.onLoadMoreComplete();
						return false;
					})
					.map(data -> data.res_data.series_list)
					.subscribeOn(schedulerProvider.ioScheduler())
					.observeOn(schedulerProvider.mainThreadScheduler())
					.subscribe((Consumer<List>) list -> {
						if (list.size() > 0) {
							series.addAll(list);

							if(list.size() < pageSize) hasMore = false;
							view.showResults();
						} else {
							// An empty page ends paging without redrawing the list.
							hasMore = false;
						}

						view.onLoadMoreComplete();
					}, (Consumer<Throwable>) throwable -> {
						throwable.printStackTrace();
						// A failure leaves hasMore unchanged, so a later scroll retries the same
						// offset.
						view.onLoadMoreComplete();
					});
			addDisposable(loadMoreDisposable);
		}
	}
}
