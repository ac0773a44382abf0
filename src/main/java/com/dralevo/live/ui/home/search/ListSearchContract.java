/*
 * Contract for screens that search a single list of T: the presenter owns the list, accepts a seed
 * keyword and list, runs searches and paging, and reports through ListView.
 */
package com.dralevo.live.ui.home.search;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

interface ListSearchContract {
	interface ListView extends BaseView {
		void showResults();
		void showEmpty();

		void showError(String msg);

		void onLoadMoreComplete();
	}

	interface ListPresenter<T> extends BasePresenter2 {
		void setKeyword(String keyword);
		void setSeries(List<T> series);

		void search(String keyword);
		void loadMore();

		List<T> getSeries();
	}
}
