/*
 * Binds each SeriesBean in the list given at construction to a row and opens the series detail
 * when a row is tapped. It uses the same row layout as the course-section delegate but shows no
 * header and no "more" link. The only rule that depends on position hides the divider on the last
 * row.
 */
package com.dralevo.live.ui.users.series;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

class SeriesListAdapter extends CommonAdapter<SeriesBean> implements View.OnClickListener {
    SeriesListAdapter(Context context, List<SeriesBean> list) {
        // Uses the same row layout as CourseSeriesDelegate, so both screens bind the same view
        // ids.
        super(context, R.layout.item_user_course_series, list);
    }

    @Override
    protected void convert(ViewHolder holder, SeriesBean seriesBean, int position) {
        ImageView ivPic = holder.getView(R.id.iv_pic);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvSeriesCourseUpdate = holder.getView(R.id.tv_series_course_update);
        TextView tvSeriesCourseStudent = holder.getView(R.id.tv_series_course_student);
        TextView tvSeriesCoursePrice = holder.getView(R.id.tv_series_course_price);
        View viewDivider = holder.getView(R.id.view_divider);
        tvName.setText(seriesBean.lecturer_nick_name);
        ImageLoader.loadImage(mContext, seriesBean.series_img, ivPic);
        tvTitle.setText(seriesBean.series_title);
        tvSeriesCourseUpdate.setText(mContext.getString(R.string.updated_course, seriesBean.course_num));
        tvSeriesCourseStudent.setText(mContext.getString(R.string.subscribe_number, LiveViewUtils.formatCount(seriesBean.series_student_num)));
        // A price of exactly zero shows the free text; any other value is printed after a yen
        // sign.
        tvSeriesCoursePrice.setText(seriesBean.series_price == 0 ? mContext.getString(R.string.free) : String.format("¥%s", seriesBean.series_price));
        // Example: with 15 items, row 14 has no divider; after the next page is appended and the
        // data is redrawn, row 14 shows its divider again.
        viewDivider.setVisibility(position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);

        View viewCourseItem = holder.getView(R.id.view_course_item);
        // The tag is reset on each bind because rows are recycled, so a tap always opens the
        // series now shown.
        viewCourseItem.setTag(seriesBean);
        viewCourseItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only view_course_item registers this listener, so every click reaching here carries a
        // SeriesBean tag.
        SeriesBean seriesBean = (SeriesBean) v.getTag();
        ActivityLauncher.startSeriesDetail(mContext, SeriesDetailEntity.from(seriesBean));
    }
}
