/*
 * Runs the main search against AppApi and keeps the results in three lists that the view's adapter
 * reads through the getters. setKeyword cancels any running request, fetches the first page and
 * replaces all three lists. loadMore appends further pages of courses only, using the current
 * course count as the offset. Requests run on the io scheduler and the subscribers run on the
 * main-thread scheduler, and results reach the view through initListeners, showEmpty, showError
 * and onLoadMoreComplete.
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

class SearchPresenter extends BasePresenter implements SearchContract.Presenter {
	private SearchContract.View2 view;
	private AppApi repository;
	private SchedulerProvider schedulerProvider;

	private String keyword;
	/**
	 * The getters return these same instances; they are assigned only in the constructor and are
	 * then cleared and refilled in place, so any holder of a list sees each new page after
	 * notifyDataSetChanged.
	 */
	private List<SearchResultEntity.SearchCourseBean> courses;
	private List<SearchResultEntity.SearchRoomBean> rooms;
	private List<SeriesBean> series;

	SearchPresenter(SearchContract.View2 view, AppApi repository, SchedulerProvider schedulerProvider) {
		this.view = view;
		this.repository = repository;
		this.schedulerProvider = schedulerProvider;
		courses = new ArrayList<>();
		rooms = new ArrayList<>();
		series = new ArrayList<>();
	}

	/**
	 * Sent with every request. Any page with fewer than 15 courses ends paging: a first page of 9
	 * courses sets hasMore false, while a page of 15 leaves it true.
	 */
	private final int pageSize = 15;
	/**
	 * Defaults to false, so a loadMore before any setKeyword only reports completion.
	 */
	private boolean hasMore;

	@Override
	public String getKeyword() {
		return keyword;
	}

	@Override
	public List<SearchResultEntity.SearchCourseBean> getCourses() {
		return courses;
	}

	@Override
	public List<SearchResultEntity.SearchRoomBean> getRooms() {
		return rooms;
	}

	@Override
	public List<SeriesBean> getSeries() {
		return series;
	}

	private Disposable searchDisposable;
	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		hasMore = true;

		// Disposes the earlier search so that a late response for an old keyword cannot replace
		// the new results.
		if (searchDisposable != null && !searchDisposable.isDisposed()) searchDisposable.dispose();
		if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed()) {
			loadMoreDisposable.dispose();
			// A disposed page request never reaches its own onLoadMoreComplete calls, so it is
			// called here to clear the view's loadingMore flag.
			view.onLoadMoreComplete();
		}
		// The first page sends "0" and a null offset; loadMore sends "2" and the course count.
		searchDisposable = repository.search(keyword, "0", pageSize, null)
				.filter(new TokenExpiredFilter())
				.subscribeOn(schedulerProvider.ioScheduler())
				.observeOn(schedulerProvider.mainThreadScheduler())
				.filter((Predicate<BaseEntity<SearchResultEntity>>) data -> {
					// Failed responses, or those without res_data, show the server message and are
					// dropped, so the subscriber only ever receives a non-null result.
					if (data.isSuccess() && data.res_data != null) {
						return true;
					}
					view.showError(data.msg);
					return false;
				})
				.map(data -> data.res_data)
				.subscribe((Consumer<SearchResultEntity>) data -> {
					List<SearchResultEntity.SearchCourseBean> course_list = data.course_list;
					List<SearchResultEntity.SearchRoomBean> room_list = data.room_list;
					List<SeriesBean> series_list = data.series_list;

					// All three lists are cleared before refilling, so a type missing from the
					// response loses its earlier results.
					rooms.clear();
					courses.clear();
					series.clear();

					if (course_list != null && course_list.size() > 0) {
						courses.addAll(course_list);

						// Only the course count decides hasMore, because only courses are paged.
						if(course_list.size() < pageSize) {
							hasMore = false;
						}
					}
					if (room_list != null && room_list.size() > 0) {
						rooms.addAll(room_list);
					}
					if (series_list != null && series_list.size() > 0) {
						series.addAll(series_list);
					}
					if (rooms.size() == 0 && courses.size() == 0 && series.size() == 0) {
						view.showEmpty();
					} else {
						view.initListeners();
					}
				}, (Consumer<Throwable>) throwable -> {
					// Network or stream failures leave the lists unchanged and show the
					// network_error text.
					throwable.printStackTrace();
					view.showError(view.getString(R.string.network_error));
				});
		// The subscription is handed to BasePresenter's addDisposable, alongside the separate
		// dispose call at the top of this method.
		addDisposable(searchDisposable);
	}

	private Disposable loadMoreDisposable;
	@Override
	public void loadMore() {
		if (!hasMore) {
			// Nothing is requested, but completion must still be reported so the view clears its
			// loadingMore flag.
			view.onLoadMoreComplete();
		} else {
			// The offset is the current course count as a string: after a first page of 15 it asks
			// for "15", and after a second full page for "30".
			loadMoreDisposable = repository.search(keyword, "2", pageSize, courses.size() + "")
					.filter(new TokenExpiredFilter())
					.filter((Predicate<BaseEntity<SearchResultEntity>>) response -> {
						// A response that fails this check ends paging for this keyword and also
						// reports completion, because the subscriber will not run.
						if (response.isSuccess() && response.res_data != null && response.res_data.course_list != null) {
							return true;
						}
						hasMore = false;
						view.onLoadMoreComplete();
						return false;
					})
					.map(data -> data.res_data.course_list)
					.subscribeOn(schedulerProvider.ioScheduler())
					.observeOn(schedulerProvider.mainThreadScheduler())
					.subscribe((Consumer<List>) list -> {
						if (list.size() > 0) {
							courses.addAll(list);

							if (list.size() < pageSize) {
								hasMore = false;
							}

							view.initListeners();
						} else {
							// An empty page ends paging without refreshing the list.
							hasMore = false;
						}

						view.onLoadMoreComplete();
					}, (Consumer<Throwable>) throwable -> {
						throwable.printStackTrace();
						// A failure leaves hasMore unchanged, so the next downward scroll near the
						// end tries the same offset again.
						view.onLoadMoreComplete();
					});
			addDisposable(loadMoreDisposable);
		}
	}
}
