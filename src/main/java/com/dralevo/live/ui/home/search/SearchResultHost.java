/*
 * Adapter for the main search list. It keeps the SearchContract.Presenter that owns the result
 * lists and registers three delegates, handing each one this host.
 */
package com.dralevo.live.ui.home.search;

import android.content.Context;

import com.dralevo.live.adapter.DelegateAdapter;
import com.dralevo.live.ui.home.adapter.SearchCourseDelegate;
import com.dralevo.live.ui.home.adapter.SearchRoomDelegate;
import com.dralevo.live.ui.home.adapter.SearchSeriesDelegate;

public class SearchResultHost extends DelegateAdapter {
	private SearchContract.Presenter presenter;

	SearchResultHost(Context context, SearchContract.Presenter presenter) {
		super(context);
		this.presenter = presenter;

		// Each delegate gets this host, which gives it access to the presenter through
		// getResult.
		addDelegate(new SearchRoomDelegate(this));
		addDelegate(new SearchSeriesDelegate(this));
		addDelegate(new SearchCourseDelegate(this));
	}

	/**
	 * Returns the instance the activity created, whose lists SearchPresenter refills in place.
	 */
	public SearchContract.Presenter getResult() {
		return presenter;
	}
}
