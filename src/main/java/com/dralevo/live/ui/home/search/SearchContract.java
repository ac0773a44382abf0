/*
 * Contract between the main search screen and its presenter: the presenter holds the keyword and
 * separate course, room and series lists, and pages courses through loadMore; the view receives
 * results, empty, error and load-more-finished callbacks.
 */
package com.dralevo.live.ui.home.search;

import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.SearchResultEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

public interface SearchContract {
	interface Presenter extends BasePresenter2 {
		String getKeyword();
		void setKeyword(String keyword);

		List<SearchResultEntity.SearchCourseBean> getCourses();
		List<SearchResultEntity.SearchRoomBean> getRooms();

		List<SeriesBean> getSeries();

		void loadMore();
	}

	interface View2 extends BaseView {
		void initListeners();
		void showEmpty();

		void showError(String msg);

		void onLoadMoreComplete();
	}
}
