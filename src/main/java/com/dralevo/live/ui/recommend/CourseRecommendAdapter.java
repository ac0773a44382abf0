/*
 * Binds recommended course beans to rows of item_user_course and opens a course screen on tap.
 * Rows are read from the presenter's course list, and the adapter keeps no copy of its own. Each
 * bind fills the text, image, live status and course-type icon, then stores the bean as the row's
 * tag so the click listener can find which course was tapped.
 */
package com.dralevo.live.ui.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class CourseRecommendAdapter extends CommonAdapter<HomePageRecommendEntity.RecommendBean> {

    CourseRecommendAdapter(Context context, CourseRecommendContract.Presenter presenter) {
        super(context, R.layout.item_user_course, presenter.getCourses());
    }

    @Override
    protected void convert(ViewHolder holder, final HomePageRecommendEntity.RecommendBean item, int position) {

        ImageView ivPic = holder.getView(R.id.iv_pic);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvTime = holder.getView(R.id.tv_time);
        LinearLayout llCourseTitle = holder.getView(R.id.ll_course_title);
        TextView tvName = holder.getView(R.id.tv_name);
        final Context context = holder.itemView.getContext();
        //人数文本
        TextView tvJoinCount = holder.getView(R.id.tv_join_count);
        //底部的分割线
        View viewDivider = holder.getView(R.id.view_divider);
        // The divider is hidden only under the last row; with 5 courses, position 4 gets GONE and
        // positions 0 to 3 keep it.
        viewDivider.setVisibility(position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        tvJoinCount.setText(context.getString(R.string.join_number, LiveViewUtils.formatCount(item.student_num)));
        llCourseTitle.setVisibility(View.GONE);
        tvName.setText(item.lecturer_nick_name);
        ImageLoader.loadImage(context, item.course_url, ivPic);
        tvTitle.setText(item.course_title);
        // start_time must be a numeric string; Long.valueOf throws NumberFormatException for any
        // other text.
        tvTime.setText(TimeUtils.formatRelativeTime(Long.valueOf(item.start_time)));
        LiveViewUtils.bindLiveType(holder, item.status);
        LiveViewUtils.bindCourseTypeIcon(holder, item.course_type);
        // The tag is reset on every bind because a recycled view now shows a different bean; the
        // click handler reads the bean from this tag, not from the captured item.
        holder.getConvertView().setTag(item);
        setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

                HomePageRecommendEntity.RecommendBean tagItem = (HomePageRecommendEntity.RecommendBean) view.getTag();
                // The student flag picks the target: false opens the course detail with the item's
                // status, and true opens the lecturer live screen for the same course id.
                if (!tagItem.student) {
                    ActivityLauncher.startCourseDetail(mContext, tagItem.course_id, tagItem.status);
                } else {
                    ActivityLauncher.startLecturerLive(mContext, tagItem.course_id);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

                return false;
            }
        });
    }
}
