/*
 * Renders up to six series rows inside the course list owned by a CourseAdapter, reading the
 * series from that adapter's presenter each time it is asked for a count, for visibility or to
 * bind a row. The first row shows the section header and rows are separated by dividers. When more
 * than six series exist, the sixth row also shows a "more" link. Tapping a row opens the series
 * detail, using the bean stored in the row's tag, while tapping the "more" link starts
 * SeriesListActivity.
 */
package com.dralevo.live.ui.users.course.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.ui.users.course.CourseAdapter;
import com.dralevo.live.ui.users.series.SeriesListActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CourseSeriesDelegate implements View.OnClickListener, ItemViewDelegate {
    /**
     * Source of the series data through its presenter and of the Context used to start activities;
     * set once in the constructor.
     */
    private CourseAdapter owner;

    public CourseSeriesDelegate(CourseAdapter courseAdapter) {
        owner = courseAdapter;
    }

    @Override
    public int getItemCount() {
        int size = owner.getPresenter().getSeries().size();
        // Caps the section at six rows, so 4 series give 4 rows and 9 give 6, which keeps every
        // position passed to convert in the range 0 to 5.
        return size <= 6 ? size : 6;
    }

    @Override
    public boolean isVisible() {
        // The whole section is hidden while the presenter holds no series.
        return owner.getPresenter().getSeries().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_course_series;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        ImageView ivPic = holder.getView(R.id.iv_pic);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvSeriesCourseUpdate = holder.getView(R.id.tv_series_course_update);
        TextView tvSeriesCourseStudent = holder.getView(R.id.tv_series_course_student);
        TextView tvSeriesCoursePrice = holder.getView(R.id.tv_series_course_price);
        View llSeriesTitle = holder.getView(R.id.ll_series_title);
        View viewDivider = holder.getView(R.id.view_divider);
        View tvMoreResult = holder.getView(R.id.tv_more_result);
        Context context = holder.itemView.getContext();
        List<SeriesBean> list = owner.getPresenter().getSeries();
        // The position is always a valid index because getItemCount never returns more than the
        // list size.
        SeriesBean seriesBean = list.get(position);
        tvName.setText(seriesBean.lecturer_nick_name);
        ImageLoader.loadImage(context, seriesBean.series_img, ivPic);
        tvTitle.setText(seriesBean.series_title);
        tvSeriesCourseUpdate.setText(context.getString(R.string.updated_course, seriesBean.course_num));
        tvSeriesCourseStudent.setText(context.getString(R.string.subscribe_number, LiveViewUtils.formatCount(seriesBean.series_student_num)));
        // A price of exactly zero shows the localized free text; any other value is printed after
        // a yen sign using %s.
        tvSeriesCoursePrice.setText(seriesBean.series_price == 0 ? context.getString(R.string.free) : String.format("¥%s", seriesBean.series_price));
        // Only the first row reveals the section header, so the title appears once above the
        // group.
        if (position == 0) {
            llSeriesTitle.setVisibility(View.VISIBLE);
        } else {
            llSeriesTitle.setVisibility(View.GONE);
        }
        // Only the first six series are shown; the sixth carries the "more" link
        if (list.size() > 6) {
            // With more than six series every shown row keeps its divider, and only position 5
            // reveals the link.
            viewDivider.setVisibility(View.VISIBLE);
            tvMoreResult.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
        } else {
            tvMoreResult.setVisibility(View.GONE);
            // Example: with 3 series, positions 0 and 1 show a divider and position 2 hides it.
            viewDivider.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        }
        // One listener serves both views, and onClick tells them apart by view id.
        tvMoreResult.setOnClickListener(this);
        View viewCourseItem = holder.getView(R.id.view_course_item);
        // Rows are recycled, so the tag is reset on every bind to keep onClick reading the bean
        // now shown in this row.
        viewCourseItem.setTag(seriesBean);
        viewCourseItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.view_course_item:
                SeriesBean seriesBean = (SeriesBean) v.getTag();
                ActivityLauncher.startSeriesDetail(owner.getContext(), SeriesDetailEntity.from(seriesBean));
                break;
            case R.id.tv_more_result:
                Intent intent = new Intent(owner.getContext(), SeriesListActivity.class);
                owner.getContext().startActivity(intent);
                break;
        }
    }
}
