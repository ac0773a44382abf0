/*
 * Binds the guest-course rows: one row per entry of the presenter's live-course list, shown only
 * while the guest tab is selected (isEmptyHidden() true) and that list is non-empty. convert fills
 * in cover, title, join count, relative start time, status labels, income and guest identity from
 * the course at the row position, then stores that course as the tag of both clickable views.
 * onClick reads the tag back, so binding and clicking must stay in step. The container opens the
 * lecturer live screen, and the detail button opens course detail after a connectivity check.
 */
package com.dralevo.live.ui.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.ui.live.LiveAdapter;
import com.dralevo.live.ui.live.LiveContract;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.LiveViewUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class GuestCourseDelegate implements View.OnClickListener, ItemViewDelegate {

    private LiveAdapter adapter;

    public GuestCourseDelegate(LiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getPresenter().getLiveCourses().size();
    }

    @Override
    public boolean isVisible() {
        LiveContract.LiveListPresenter presenter = adapter.getPresenter();
        return presenter.isEmptyHidden() && presenter.getLiveCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_live_guest;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        View container = holder.getView(R.id.ll_container);
        View detail = holder.getView(R.id.tv_detail);
        TextView liveType = (TextView) holder.getView(R.id.tv_live_type);
        ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        ImageView courseType = (ImageView) holder.getView(R.id.iv_course_type);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        TextView joinCount = (TextView) holder.getView(R.id.tv_join_count);
        TextView incomeTip = (TextView) holder.getView(R.id.tv_income_tip);
        View seriesCourse = holder.getView(R.id.tv_series_course);//标示此课程为系列课的子项
        TextView updown = (TextView) holder.getView(R.id.tv_updown);
        TextView identity = (TextView) holder.getView(R.id.tv_course_identity);


        // position is used directly as an index into getLiveCourses(), so it must be the row's
        // offset within this delegate's block, from 0 to getItemCount() - 1.
        CoursesEntity.Course course = adapter.getPresenter().getLiveCourses().get(position);
        Context context = adapter.getContext();
        ImageLoader.loadImage(context, course.course_image, pic);
        title.setText(course.course_title);
        joinCount.setText(context.getString(R.string.join_number, LiveViewUtils.formatCount(course.student_num)));
        // Any exception while formatting live_start_time hides the time label instead of failing
        // the whole bind.
        try {
            time.setText(TimeUtils.formatRelativeTime(course.live_start_time));
            time.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
            time.setVisibility(View.GONE);
        }

        LiveViewUtils.setLiveTypeLabel(liveType, course.live_course_status);
        LiveViewUtils.setCourseTypeIcon(courseType, course.course_type);

        incomeTip.setVisibility(View.VISIBLE);
        // A null or empty total_amount is shown as an income of "0", passed through the same price
        // formatter.
        if (TextUtils.isEmpty(course.total_amount)) {
            incomeTip.setText(context.getString(R.string.income_format, PriceUtil.formatPrice("0")));
        } else {
            incomeTip.setText(context.getString(R.string.income_format, PriceUtil.formatPrice(course.total_amount)));
        }

        // Only the exact string "1" counts as on shelf; null or any other value shows the
        // off-shelf label.
        updown.setText("1".equals(course.course_updown) ? context.getString(R.string.already_putaway) : context.getString(R.string.already_un_shelve));


        identity.setVisibility(View.VISIBLE);
        // When guest_status is false, guest_tag is ignored and a white expired label is shown
        // instead.
        if (course.guest_status) {
            identity.setText(course.guest_tag);
            identity.setTextColor(ContextCompat.getColor(context, R.color.live_start_text_color));
        } else {
            identity.setTextColor(Color.WHITE);
            identity.setText(R.string.out_of_date);
        }

        // The series marker shows when series_course_updown is null, empty or "0", and is hidden
        // for any other value.
        seriesCourse.setVisibility(TextUtils.isEmpty(course.series_course_updown) || "0".equals(course.series_course_updown) ? View.VISIBLE : View.GONE);
        // Tags are set on every bind, so a reused row opens the course it currently displays.
        container.setTag(course);
        detail.setTag(course);
        container.setOnClickListener(this);
        detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CoursesEntity.Course tag = (CoursesEntity.Course) v.getTag();
        switch (v.getId()) {
            case R.id.ll_container:
                ActivityLauncher.startLecturerLive(adapter.getContext(), tag.course_id);
                break;
            case R.id.tv_detail:
                // Without a connection only a toast appears and no screen opens; the container
                // click has no such check.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showToast(adapter.getContext(), R.string.network_error);
                    break;
                }
                ActivityLauncher.startCourseDetail(adapter.getContext(), tag.course_id, tag.live_course_status);
                break;
        }
    }

}
