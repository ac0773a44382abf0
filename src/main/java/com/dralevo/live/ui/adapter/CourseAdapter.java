/*
 * Binds course records into list rows and routes taps on them. Each row shows image, title, join
 * count, relative start time and status labels. When showOperate is set, rows use the operator
 * layout, which adds a shelf-state label and two buttons tagged with the row's course. Row taps go
 * through itemListener, which skips the header in series mode. The operate button opens a menu
 * whose choices go to the SeriesDetailContract listener, so setSeriesListener must be called
 * before that button is tapped. setSeriesId feeds the removal screen, and setSubscribed gates
 * series taps for non-students.
 */
package com.dralevo.live.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.ui.seriesdetail.RemoveSeriesCourseActivity;
import com.dralevo.live.ui.seriesdetail.SeriesDetailContract;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends CommonAdapter<CoursesEntity.Course> implements View.OnClickListener {

    /**
     * The value that switches the adapter into series behavior. It is public, static and not
     * final, so all adapters compare against one shared value.
     */
    public static int seriesMode = 1;

    /**
     * Set only by the constructor. It must agree with the layout chosen there, because convert
     * looks up the operator views only when it is true.
     */
    boolean showOperate;
    int mode;
    String seriesId;
    boolean subscribed;
    SeriesDetailContract.CourseItemListener seriesListener;

    public CourseAdapter(Context context, List<CoursesEntity.Course> datas, boolean showOperate, int mode) {
        // Only the operator layout holds tv_updown, tv_operate and tv_detail, which convert reads
        // only when showOperate is true.
        super(context, showOperate ? R.layout.item_course_operator : R.layout.item_course_other, datas);
        this.showOperate = showOperate;
        this.mode = mode;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setSeriesListener(SeriesDetailContract.CourseItemListener listener) {
        this.seriesListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(ViewHolder holder, CoursesEntity.Course entity, int position) {
        // Series mode compares the entity by reference with the list's last element instead of
        // using the position, which stays correct when positions include the header the click
        // handler assumes. With three courses, only the third course object hides its divider.
        if(mode == seriesMode){
            holder.getView(R.id.item_divider).setVisibility(entity == mDatas.get(mDatas.size() - 1) ? View.GONE : View.VISIBLE);
        }else{
            // Elsewhere the position is used directly: with four courses, position 3 hides its
            // divider and positions 0 to 2 show one.
            holder.getView(R.id.item_divider).setVisibility(position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        }

        TextView tvLiveType = holder.getView(R.id.tv_live_type);
        ImageView ivPic = holder.getView(R.id.iv_pic);
        TextView tvTitle = holder.getView(R.id.tv_title);
        ImageView ivCourseType = holder.getView(R.id.iv_course_type);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvJoinCount = holder.getView(R.id.tv_join_count);

        ImageLoader.loadImage(mContext, entity.course_image, ivPic);
        tvTitle.setText(entity.course_title);
        tvJoinCount.setText(mContext.getString(R.string.join_number, LiveViewUtils.formatCount(entity.student_num)));
        // Any exception from formatting the start time hides the view. The success path sets
        // VISIBLE again because a recycled holder may still be GONE from an earlier row.
        try {
            tvTime.setText(TimeUtils.formatRelativeTime(entity.live_start_time));
            tvTime.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            tvTime.setVisibility(View.GONE);
        }
        LiveViewUtils.setLiveTypeLabel(tvLiveType, entity.live_course_status);
        LiveViewUtils.setCourseTypeIcon(ivCourseType, entity.course_type);

        if (showOperate) {

            TextView tvUpdown = holder.getView(R.id.tv_updown);
            TextView tvOperate = holder.getView(R.id.tv_operate);
            TextView tvDetail = holder.getView(R.id.tv_detail);

            // onClick reads the course back from this tag by casting, so each button must be
            // tagged before it can be clicked.
            tvOperate.setTag(entity);
            tvDetail.setTag(entity);

            tvOperate.setOnClickListener(this);
            tvDetail.setOnClickListener(this);

            // Series mode shows membership from series_course_updown; otherwise course_updown
            // gives the shelf state. Only the string "1" counts as on, and null or any other value
            // shows the off text.
            if (seriesMode == mode) {
                tvUpdown.setText("1".equals(entity.series_course_updown) ? mContext.getString(R.string.added_to_series) : mContext.getString(R.string.not_add_to_series));
            } else {
                tvUpdown.setText("1".equals(entity.course_updown) ? mContext.getString(R.string.already_putaway) : mContext.getString(R.string.already_un_shelve));
            }
        }
        // Every bind passes the same itemListener instance, so repeated calls replace it with
        // itself.
        setOnItemClickListener(itemListener);
    }

    /**
     * Operator lists always open the live room, and so do courses where the user is a student.
     * Other users go to course detail, which in series mode needs the series to be subscribed and
     * otherwise only shows a toast.
     */
    private MultiItemTypeAdapter.OnItemClickListener itemListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            CoursesEntity.Course course;
            if(mode == seriesMode){
                // in series mode position 0 is the header
                if(position == 0){
                    return;
                }
                // For example, adapter position 3 maps to mDatas index 2.
                course = mDatas.get(position - 1);
            }else{
                course = mDatas.get(position);
            }

            if (showOperate){
                ActivityLauncher.startLecturerLive(mContext, course.course_id);
                return;
            }

            if (course.student) {
                ActivityLauncher.startLecturerLive(mContext, course.course_id);
            } else {
                if (mode == seriesMode) {
                    if (subscribed) {
                        // The extra true marks the detail as opened from a series, matching the
                        // mode == seriesMode argument used by tv_detail.
                        ActivityLauncher.startCourseDetail(mContext, course.course_id, course.live_course_status, true);
                    } else{
                        ToastUtil.showToast(mContext, mContext.getString(R.string.subscribe_first));
                    }
                } else {
                    ActivityLauncher.startCourseDetail(mContext, course.course_id, course.live_course_status);
                }
            }
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        // Both handled views carry a Course tag set in convert.
        final CoursesEntity.Course course = (CoursesEntity.Course) v.getTag();
        switch (v.getId()) {
            case R.id.tv_operate:
                // Without a network both buttons only show a toast and open nothing.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(mContext, R.string.network_error);
                    break;
                }
                // Menu order fixes the which indexes below: 0 toggles the series shelf state, 1
                // removes from the series, and 2 (end live) exists only when live_course_status is
                // "4".
                List<String> items = new ArrayList<>();
                if ("1".equals(course.series_course_updown)) {
                    items.add(mContext.getString(R.string.un_shelve_in_series));
                } else {
                    items.add(mContext.getString(R.string.putaway_in_series));
                }
                items.add(mContext.getString(R.string.remove_from_series));
                if ("4".equals(course.live_course_status)) {
                    items.add(mContext.getString(R.string.end_live));
                }
                DialogFactory.getInstance().showMenuDialog(mContext, items, which -> {
                    switch (which) {
                        case 0:
                            seriesListener.onToggleShelf(course);
                            break;
                        case 1:
                            // Removal opens a separate activity when course_updown is "0".
                            // Otherwise it goes through the listener's remove callback.
                            if ("0".equals(course.course_updown)) {
                                RemoveSeriesCourseActivity.start(mContext, course.course_id, seriesId, course.series_course_updown);
                            } else {
                                seriesListener.onRemoveFromSeries(course);
                            }
                            break;
                        case 2:
                            // Ending a live stream needs a second confirmation. Only the positive
                            // button reaches onEndLive, and any other button value does nothing.
                            DialogFactory.getInstance().showActionDialogWithCallback(mContext, "",
                                    mContext.getString(R.string.end_live_notice),
                                    mContext.getString(R.string.cancel),
                                    mContext.getString(R.string.sure),
                                    which1 -> {
                                        if (which1 == DialogInterface.BUTTON_POSITIVE) {
                                            seriesListener.onEndLive(course);
                                        }
                                    });
                            break;
                    }
                });
                break;
            case R.id.tv_detail:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(mContext, R.string.network_error);
                    break;
                }
                ActivityLauncher.startCourseDetail(mContext, course.course_id, course.live_course_status, mode == seriesMode);
                break;
        }
    }
}
