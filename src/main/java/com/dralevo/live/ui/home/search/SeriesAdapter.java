/*
 * Adapter that shows each SeriesBean's series_title in item_main_search_course rows and opens the
 * series detail screen when a title is tapped.
 */
package com.dralevo.live.ui.home.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.util.ActivityLauncher;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

class SeriesAdapter extends CommonAdapter<SeriesBean> implements View.OnClickListener {

	SeriesAdapter(Context context, List<SeriesBean> series) {
		super(context, R.layout.item_main_search_course, series);
	}

	@Override
	protected void convert(ViewHolder holder, SeriesBean item, int position) {
		TextView textView = holder.getView(R.id.tv_search_course_name);
		// Only row 0 shows the title block; visibility is set both ways because recycled holders
		// keep their earlier state.
		holder.getView(R.id.ll_search_course_title).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		textView.setText(item.series_title);
		// The tag carries the row's item, so the single listener (this adapter) can tell which
		// series was tapped.
		textView.setTag(item);
		textView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SeriesBean item = (SeriesBean) v.getTag();
		// Converts the tapped SeriesBean through SeriesDetailEntity.from before launching, using
		// the context the adapter was built with.
		ActivityLauncher.startSeriesDetail(mContext, SeriesDetailEntity.from(item));
	}
}
