/*
 * Single-list search screen for SearchRoomBean items. The activity seeds its ListPresenter from
 * the launching intent, shows the presenter's list through RoomAdapter and turns submitted
 * keywords into presenter.search calls. The presenter answers through showResults, showEmpty,
 * showError and onLoadMoreComplete, which switch the PageStatusManager state and refresh the
 * adapter. Scrolling down near the end calls loadMore, and the loadingMore flag allows only one
 * page request at a time.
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
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.entity.SearchResultEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;

public class SearchRoomActivity extends BaseActivity implements View.OnClickListener, ListSearchContract.ListView {
	private EditText searchInput;
	private View clearButton;
	private View cancelButton;
	private View backButton;

	/**
	 * Set by the scroll listener and cleared only when the presenter calls onLoadMoreComplete;
	 * while it is true, scroll events are ignored.
	 */
	private boolean loadingMore = false;

	private RecyclerView resultList;
	private PageStatusManager stateLayout;

	private ListSearchContract.ListPresenter<SearchResultEntity.SearchRoomBean> presenter;
	private RoomAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_live_room_search;
	}

	@Override
	protected BasePresenter2 createPresenter() {
		presenter = new SearchRoomPresenter(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
		return presenter;
	}

	@Override
	protected void initView() {
		searchInput = findView(R.id.et_send);
		clearButton = findView(R.id.iv_clear);
		cancelButton = findView(R.id.tv_cancel);
		backButton = findView(R.id.tv_back);
		resultList = findView(R.id.recycler_view);
		FrameLayout container = findView(R.id.fl_container);
		stateLayout = new PageStatusManager.Builder(container)
				.build()
				.setEmptyDescRes(R.string.search_no_result)
				.setEmptyImageRes(R.mipmap.image_search_none);
	}

	@Override
	protected void initData() {
		// The "cours_detailentity" extra is cast to the list type and handed to the presenter
		// before the adapter is built.
		presenter.setSeries(cast(getIntent().getSerializableExtra("cours_detailentity")));

		// A non-empty "share_card" extra becomes the presenter's keyword and is also placed in the
		// input.
		String history = getIntent().getStringExtra("share_card");
		if (!TextUtils.isEmpty(history)) {
			presenter.setKeyword(history);

			searchInput.setText(history);
			// Puts the cursor after the prefilled text so further typing appends to it.
			if (history.length() > 0) searchInput.setSelection(history.length());
		}

		resultList.setHasFixedSize(true);
		resultList.setLayoutManager(new LinearLayoutManager(this));
		// RoomAdapter takes the list returned by presenter.getSeries() when it is constructed.
		adapter = new RoomAdapter(this, presenter);
		resultList.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		searchInput.setOnEditorActionListener((v, actionId, event) -> {
			// Value 0 also matches Enter from a hardware keyboard (IME_NULL), so both Enter and
			// the search key submit.
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Trimming first means input made only of spaces is rejected as empty.
				String keyword = searchInput.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					showToastRes(R.string.input_empty_forbid);
					return false;
				} else if (PriceUtil.containsFace(keyword)) {
					showToastRes(R.string.input_face_forbid);
					return false;
				} else {
					stateLayout.showState(PageStatusManager.PageState.LOADING);
					// search(keyword) is the call that starts a request here; setKeyword is used
					// only for seeding in initData.
					presenter.search(keyword);
					return true;
				}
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
				// Example: with 12 items, loading starts once the last visible position reaches 8,
				// and only while scrolling down (dy > 0).
				boolean isBottom = lastVisiblePosition >= itemCount - LEFT;
				if (isBottom && dy > 0) {
					// Set before loadMore so that scroll events arriving before completion return
					// early.
					loadingMore = true;
					presenter.loadMore();
				}
			}
		});
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void showResults() {
		// Leaves LOADING and redraws from the presenter's list.
		stateLayout.showState(PageStatusManager.PageState.SUCCESS);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String msg) {
		showToast(msg);
		// Returns to SUCCESS so the list shown before the failed request is visible again.
		stateLayout.showState(PageStatusManager.PageState.SUCCESS);
	}

	@Override
	public void showEmpty() {
		// The adapter is refreshed before EMPTY is shown, so the list behind the empty state no
		// longer shows old rows.
		adapter.notifyDataSetChanged();
		stateLayout.showState(PageStatusManager.PageState.EMPTY);
	}

	@Override
	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_clear:
				// Clearing the text fires the watcher, which hides the clear button.
				searchInput.setText("");
				break;
			case R.id.tv_cancel:
				// tv_cancel goes through showAlertAndFinish with this label, while tv_back below
				// finishes directly.
				showAlertAndFinish("主页");
				break;
			case R.id.tv_back:
				finish();
				break;
		}
	}

}
