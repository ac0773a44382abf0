/*
 * Binds the presenter's course list as one row per course, showing a section title above the first
 * row and a divider under every row but the last. Each row carries its course as the view tag, and
 * one click listener reads it back to open either the course detail or, when the course's student
 * flag is set, LecturerLiveActivity with the course_id.
 */
package com.dralevo.live.ui.users.course.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveActivity;
import com.dralevo.live.ui.users.course.CourseAdapter;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseItemDelegate implements View.OnClickListener, ItemViewDelegate {

    private CourseAdapter adapter;

    public CourseItemDelegate(CourseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        // One row per loaded course; the count follows the presenter's list as loadMore appends to
        // it.
        return adapter.getPresenter().getCourses().size();
    }

    @Override
    public boolean isVisible() {
        return adapter.getPresenter().getCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_course;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        ImageView picture = (ImageView) holder.getView(R.id.iv_pic);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        LinearLayout llTitle = holder.getView(R.id.ll_course_title);
        TextView name = (TextView) holder.getView(R.id.tv_name);
        Context context = holder.itemView.getContext();
        TextView tvJoinCount = holder.getView(R.id.tv_join_count);
        // Only the last course hides its divider; e.g. with 20 courses, position 19.
        holder.getView(R.id.view_divider).setVisibility(position == adapter.getPresenter().getCourses().size() - 1 ? View.GONE : View.VISIBLE);
        // The title is shown on the first course only when adapter.isFirstVisibleDelegate returns
        // false for this delegate.
        llTitle.setVisibility(position == 0 && !adapter.isFirstVisibleDelegate(this) ? View.VISIBLE : View.GONE);
        CoursesEntity.Course course = adapter.getPresenter().getCourses().get(position);
        tvJoinCount.setText(adapter.getContext().getString(R.string.join_number, LiveViewUtils.formatCount(course.student_num)));
        name.setText(course.lecturer_nick_name);
        ImageLoader.loadImage(context, course.course_image, picture);
        title.setText(course.course_title);
        time.setText(TimeUtils.formatRelativeTime(course.live_start_time));
        LiveViewUtils.bindLiveType(holder, course.live_course_status);
        LiveViewUtils.bindCourseTypeIcon(holder, course.course_type);
        // The tag lets the shared click listener find which course was tapped.
        holder.itemView.setTag(course);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        CoursesEntity.Course course = (CoursesEntity.Course) view.getTag();
        // A false student flag opens the course detail with the course status; otherwise
        // LecturerLiveActivity starts with only course_id as an extra.
        if (!course.student) {
            ActivityLauncher.startCourseDetail(adapter.getContext(), course.course_id, course.live_course_status);
        } else {
            Intent intent = new Intent(adapter.getContext(), LecturerLiveActivity.class);
            intent.putExtra("course_id", course.course_id);
            adapter.getContext().startActivity(intent);
        }
    }
}
