package com.dralevo.live.ui.home.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.SearchResultEntity;
import com.zhy.a.a.a_2;
import com.zhy.a.a.a.c;

/**
 * Shows room names from the presenter's single result list.
 */
class RoomAdapter extends a_2<SearchResultEntity.SearchRoomBean> {

	RoomAdapter(Context context, ListSearchContract.ListPresenter<SearchResultEntity.SearchRoomBean> presenter) {
		// Binds to the presenter's list object. Updates appear only if the presenter changes that
		// same list.
		super(context, R.layout.item_search_room, presenter.getSeries());
	}

	@Override
	protected void a(c holder, SearchResultEntity.SearchRoomBean item, int position) {
		TextView textView = holder.c(R.id.tv_search_course_name);
		TextView title = holder.c(R.id.tv_title);

		// The title row shows only above the first item.
		title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		textView.setText(item.room_name);
	}
}
