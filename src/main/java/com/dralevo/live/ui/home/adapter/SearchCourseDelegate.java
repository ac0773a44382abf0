/*
 * Renders the course section of the search results as one row per course, with the section header
 * shown on the first row only. Counts and data come from the shared SearchResultHost's result, so
 * the section hides itself when there are no courses. Each course name carries its bean as a view
 * tag, which the click handler reads to open that course's detail screen.
 */
package com.dralevo.live.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.entity.SearchResultEntity;
import com.dralevo.live.ui.home.search.SearchResultHost;
import com.dralevo.live.util.ActivityLauncher;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class SearchCourseDelegate implements View.OnClickListener, ItemViewDelegate {

    private SearchResultHost host;

    public SearchCourseDelegate(SearchResultHost host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Unlike the room and series sections, courses are not capped, so every returned course
        // gets a row.
        return host.getResult().getCourses().size();
    }

    @Override
    public boolean isVisible() {
        return host.getResult().getCourses().size() > 0;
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

        SearchResultEntity.SearchCourseBean course = host.getResult().getCourses().get(position);
        if (position == 0) {
            llSearchCourseTitle.setVisibility(View.VISIBLE);
            // The header divider is hidden when this is the first visible section, so the list
            // does not start with a separator line.
            vSearchCourseDivider.setVisibility(host.isFirstVisibleDelegate(this) ? View.GONE : View.VISIBLE);
        } else {
            // Recycled rows may come from position 0, so the header must be hidden explicitly on
            // every other row.
            llSearchCourseTitle.setVisibility(View.GONE);
        }
        tvSearchCourseName.setText(course.course_title);
        tvSearchCourseName.setTag(course);
        tvSearchCourseName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SearchResultEntity.SearchCourseBean course = (SearchResultEntity.SearchCourseBean) v.getTag();
        ActivityLauncher.startCourseDetail(host.getContext(), course.course_id, course.status);
    }
}
