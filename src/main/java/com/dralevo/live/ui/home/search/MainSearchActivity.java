/*
 * Main search screen. A keyword typed into the input is checked and passed to
 * SearchPresenter.setKeyword, which fetches courses, rooms and series into the presenter's own
 * lists. SearchResultHost, built around the same presenter, is the list's adapter. The presenter
 * reports back through initListeners, showEmpty, showError and onLoadMoreComplete, and the
 * activity switches the PageStatusManager state to match. Scrolling near the end requests the next
 * page of courses, and the loadingMore flag allows only one page request at a time.
 */
package com.dralevo.live.ui.home.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.adapter.DelegateAdapter;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;

public class MainSearchActivity extends BaseActivity implements View.OnClickListener, SearchContract.View2 {
	private EditText searchInput;
	private View clearButton;
	private View cancelButton;

	/**
	 * Set by the scroll listener and cleared only in onLoadMoreComplete, so every presenter path
	 * that ends a page request must call that method or paging stays blocked.
	 */
	private boolean loadingMore = false;

	private RecyclerView resultList;
	private PageStatusManager stateLayout;

	private SearchContract.Presenter presenter;
	private DelegateAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main_search;
	}

	@Override
	protected BasePresenter2 createPresenter() {
		// initData and initListener use presenter, so it must be assigned here before they run.
		presenter = new SearchPresenter(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
		return presenter;
	}

	@Override
	protected void initView() {
		searchInput = findView(R.id.et_send);
		clearButton = findView(R.id.iv_cancel);
		cancelButton = findView(R.id.tv_cancel);
		resultList = findView(R.id.recycler_view);
		FrameLayout container = findView(R.id.fl_container);
		// LOADING, SUCCESS and EMPTY are switched on this container; the empty state uses the
		// search_no_result text and the image_search_none image.
		stateLayout = new PageStatusManager.Builder(container)
				.build()
				.setEmptyDescRes(R.string.search_no_result)
				.setEmptyImageRes(R.mipmap.image_search_none);
	}

	@Override
	protected void initData() {
		resultList.setHasFixedSize(true);
		resultList.setLayoutManager(new LinearLayoutManager(this));
		// The host keeps the presenter, so the rows come from the presenter's result lists rather
		// than from a copy held by the activity.
		adapter = new SearchResultHost(this, presenter);
		resultList.setAdapter(adapter);

		// Hidden at start; after this, the text watcher shows it only while the input holds text.
		clearButton.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		searchInput.setOnEditorActionListener((v, actionId, event) -> {
			// IME_ACTION_UNSPECIFIED has the same value (0) as IME_NULL, which is what Enter on a
			// hardware keyboard reports, so both Enter and the keyboard's search key start a
			// search.
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
				// The input is trimmed first, so input made only of spaces becomes empty and is
				// rejected below.
				String keyword = searchInput.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showToastRes(R.string.input_empty_forbid);
					// Returning false leaves the editor action unconsumed, so no search starts and
					// the keyboard's default handling continues.
					return false;
				} else if (PriceUtil.containsFace(keyword)) {
					showToastRes(R.string.input_face_forbid);
					return false;
				} else {
					// LOADING stays until the presenter calls initListeners, showEmpty or
					// showError.
					stateLayout.showState(PageStatusManager.PageState.LOADING);
					// setKeyword both stores the keyword and sends the first-page request.
					presenter.setKeyword(keyword);
				}
				return true;
			}
			return false;
		});
		searchInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		});
		resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int lastVisiblePosition = manager.findLastVisibleItemPosition();
				int itemCount = manager.getItemCount();
				if (loadingMore) return;

				// load the next page when scrolling down near the end of the list
				final int LEFT = 4;
				// Example: with 15 items and LEFT 4, this becomes true once the last visible
				// position reaches 11; requiring dy > 0 skips upward scrolls and the zero-distance
				// onScrolled calls that RecyclerView makes after layout.
				boolean isBottom = lastVisiblePosition >= itemCount - LEFT;
				if (isBottom && dy > 0) {
					// The flag is set before calling loadMore so that further scroll events return
					// early until onLoadMoreComplete clears it.
					loadingMore = true;
					presenter.loadMore();
				}
			}
		});
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-sends the search for the stored keyword when the activity comes back, refreshing the
		// lists in place without showing LOADING.
		presenter.setKeyword(presenter.getKeyword());
	}

	@Override
	public void initListeners() {
		// Called after the presenter has refilled its lists with a page of results, either the
		// first page or an appended one.
		stateLayout.showState(PageStatusManager.PageState.SUCCESS);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String msg) {
		showToast(msg);
		// Moves out of LOADING so the list is visible again; it still holds the previous results,
		// because the presenter's lists are left unchanged on error.
		stateLayout.showState(PageStatusManager.PageState.SUCCESS);
	}

	@Override
	public void showEmpty() {
		stateLayout.showState(PageStatusManager.PageState.EMPTY);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cancel:
				// Clearing the text fires the text watcher, which hides this clear button.
				searchInput.setText("");
				break;
			case R.id.tv_cancel:
				finish();
				break;
		}
	}

}
