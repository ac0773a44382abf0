/*
 * Renders the recommended courses as a single row holding up to three inflated item views, plus
 * one control that asks the presenter for the next recommendations and one that opens
 * CourseRecommendActivity. Item views are inflated on the first bind and rebound in place
 * afterwards, each carrying its bean as the tag. One click listener serves these controls by view
 * id, and tapping an item opens either the course detail or the lecturer live screen depending on
 * the bean's student flag.
 */
package com.dralevo.live.ui.users.course.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.ui.recommend.CourseRecommendActivity;
import com.dralevo.live.ui.users.course.CourseAdapter;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class RecommendItemDelegate implements View.OnClickListener, ItemViewDelegate {

    private CourseAdapter adapter;

    public RecommendItemDelegate(CourseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        // The whole block is one adapter row; isVisible hides it when the list is empty.
        return 1;
    }

    @Override
    public boolean isVisible() {
        return adapter.getPresenter().getRecommends().size() > 0;
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_user_course_commend;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        List<HomePageRecommendEntity.RecommendBean> recommendBeans = adapter.getPresenter().getRecommends();
        TextView tvChange = holder.getView(R.id.tv_course_commend_change);
        LinearLayout llContainer = holder.getView(R.id.ll_course_commend_container);
        View llMore = holder.getView(R.id.ll_course_commend_more);
        LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
        // At most three items are shown, the same page size the presenter requests.
        int createSize = Math.min(3, recommendBeans.size());
        // Views are inflated only into an empty container. Later binds rebind the existing
        // children, up to the smaller of the child count and the item count, so the first bind
        // fixes how many item views exist.
        if (llContainer.getChildCount() == 0) {
            for (int i = 0; i < createSize; i++) {
                View recommend = inflater.inflate(R.layout.inflate_user_course_commend, llContainer, false);
                bindRecommend(recommend, recommendBeans.get(i));
                // Item views get their click listener once, at inflation; the two controls below
                // get theirs on every bind.
                recommend.setOnClickListener(this);
                llContainer.addView(recommend);
            }
        } else {
            int reuseSize = Math.min(llContainer.getChildCount(), createSize);
            for (int i = 0; i < reuseSize; i++) {
                bindRecommend(llContainer.getChildAt(i), recommendBeans.get(i));
            }
        }
        tvChange.setOnClickListener(this);
        llMore.setOnClickListener(this);
    }

    private void bindRecommend(View recommend, HomePageRecommendEntity.RecommendBean recommendBean) {
        recommend.setTag(recommendBean);
        TextView type = (TextView) recommend.findViewById(R.id.tv_live_type);
        ImageView pic = (ImageView) recommend.findViewById(R.id.iv_pic);
        TextView title = (TextView) recommend.findViewById(R.id.tv_title);
        ImageView courseType = (ImageView) recommend.findViewById(R.id.iv_course_type);
        TextView time = (TextView) recommend.findViewById(R.id.tv_time);
        TextView name = (TextView) recommend.findViewById(R.id.tv_name);
        TextView joinCount = (TextView) recommend.findViewById(R.id.tv_join_count);
        name.setText(recommendBean.lecturer_nick_name);
        ImageLoader.loadImage(adapter.getContext(), recommendBean.course_url, pic);
        title.setText(recommendBean.course_title);
        joinCount.setText(adapter.getContext().getString(R.string.join_number, LiveViewUtils.formatCount(recommendBean.student_num)));
        // start_time is parsed with Long.valueOf, which throws NumberFormatException for text that
        // is not a whole number.
        time.setText(TimeUtils.formatRelativeTime(Long.valueOf(recommendBean.start_time)));
        LiveViewUtils.setLiveTypeLabel(type, recommendBean.status);
        LiveViewUtils.setCourseTypeIcon(courseType, recommendBean.course_type);
    }

    @Override
    public void onClick(View view) {
        Context context = adapter.getContext();
        switch (view.getId()) {
            case R.id.tv_course_commend_change:
                // The presenter pages the recommendations forward and, on success, calls the
                // view's updateFooter.
                adapter.getPresenter().refresh();
                break;
            case R.id.ll_course_commend_more:
                context.startActivity(new Intent(context, CourseRecommendActivity.class));
                break;
            case R.id.view_course_item:
                // Item views reach this branch with the bean that bindRecommend stored as their
                // tag.
                HomePageRecommendEntity.RecommendBean tag = (HomePageRecommendEntity.RecommendBean) view.getTag();
                // A false student flag opens the course detail with the status; otherwise the
                // lecturer live screen opens for the course_id.
                if (!tag.student) {
                    ActivityLauncher.startCourseDetail(context, tag.course_id, tag.status);
                } else {
                    ActivityLauncher.startLecturerLive(context, tag.course_id);
                }
                break;
        }
    }
}
