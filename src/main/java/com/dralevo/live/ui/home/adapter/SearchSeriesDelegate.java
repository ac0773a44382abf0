/*
 * Renders up to three series from the search results, reusing the course row layout with its
 * header retitled to the series label. Each name carries its SeriesBean as a tag, so a click opens
 * that series' detail page. A more link on the third row, present only when more than three series
 * exist, opens SearchSeriesActivity with the full list and the keyword. onClick tells the two
 * targets apart by view id.
 */
package com.dralevo.live.ui.home.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.ui.home.search.SearchResultHost;
import com.dralevo.live.ui.home.search.SearchSeriesActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.List;

public class SearchSeriesDelegate implements View.OnClickListener, ItemViewDelegate {

    private SearchResultHost host;

    public SearchSeriesDelegate(SearchResultHost host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Same cap as rooms: 4 series give 3 rows, with the more link on the third.
        int count = host.getResult().getSeries().size();
        if (count <= 3) {
            return count;
        } else {
            return 3;
        }
    }

    @Override
    public boolean isVisible() {
        return host.getResult().getSeries().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_search_course;
    }

    @Override
    public void convert(ViewHolder viewHolder, int position) {
        View llSearchCourseTitle = viewHolder.getView(R.id.ll_search_course_title);
        View vSearchCourseDivider = viewHolder.getView(R.id.v_search_course_divider);
        TextView tvSearchCourseName = viewHolder.getView(R.id.tv_search_course_name);
        TextView tvSearchCourseTitle = viewHolder.getView(R.id.tv_search_course_title);
        View llMore = viewHolder.getView(R.id.ll_search_result_more);

        List<SeriesBean> series = host.getResult().getSeries();
        SeriesBean s = series.get(position);
        tvSearchCourseName.setText(s.series_title);
        tvSearchCourseName.setTag(s);
        // The name's listener shares onClick with the more link; the view id decides which branch
        // runs.
        tvSearchCourseName.setOnClickListener(this);
        if (position == 0) {
            llSearchCourseTitle.setVisibility(View.VISIBLE);
            // As in the course section, the divider is hidden when series are the first visible
            // section.
            vSearchCourseDivider.setVisibility(host.isFirstVisibleDelegate(this) ? View.GONE : View.VISIBLE);
            // The layout is shared with the course section, so the series header text is set
            // explicitly on the first row.
            tvSearchCourseTitle.setText(R.string.series);
        } else {
            llSearchCourseTitle.setVisibility(View.GONE);
        }
        if (series.size() > 3) {
            llMore.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            // Visibility is set in both branches so a recycled row never keeps a stale more link.
            llMore.setOnClickListener(this);
        } else {
            llMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_result_more:
                Intent intent = new Intent(host.getContext(), SearchSeriesActivity.class).putExtra
                        ("cours_detailentity", (Serializable) host.getResult().getSeries()).putExtra("share_card",
                        host.getResult().getKeyword());
                host.getContext().startActivity(intent);
                break;
            case R.id.tv_search_course_name:
                SeriesBean s = (SeriesBean) v.getTag();
                // The bean read here is the one tagged in convert, so it matches the clicked row.
                ActivityLauncher.startSeriesDetail(host.getContext(), SeriesDetailEntity.from(s));
                break;
            default:
                break;
        }
    }
}
