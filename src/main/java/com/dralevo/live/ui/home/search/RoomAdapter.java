/*
 * Adapter that shows the room_name of each SearchRoomBean from the presenter's list, one
 * item_search_room row per entry.
 */
package com.dralevo.live.ui.home.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.SearchResultEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class RoomAdapter extends CommonAdapter<SearchResultEntity.SearchRoomBean> {

	RoomAdapter(Context context, ListSearchContract.ListPresenter<SearchResultEntity.SearchRoomBean> presenter) {
		super(context, R.layout.item_search_room, presenter.getSeries());
	}

	@Override
	protected void convert(ViewHolder holder, SearchResultEntity.SearchRoomBean item, int position) {
		TextView textView = holder.getView(R.id.tv_search_course_name);
		TextView title = holder.getView(R.id.tv_title);

		// The tv_title header shows only on row 0; it is set in both directions because recycled
		// holders would otherwise keep their earlier visibility.
		title.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		textView.setText(item.room_name);
	}
}
