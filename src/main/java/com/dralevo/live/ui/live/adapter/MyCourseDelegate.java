/*
 * Binds the lecturer's own course rows from the presenter's course list, visible only on the "my
 * live" side (isEmptyHidden() false) when at least one course exists. Each row shows the same
 * fields as a guest row, but takes income from course_amount, shows a section header only on the
 * first row and adds an operate button. onClick reads the Course stored as the view tag. The
 * operate button builds a menu whose entries depend on the course, and the menu callback maps the
 * chosen index back to an action, so menu building and the index switch must change together.
 */
package com.dralevo.live.ui.live.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.ui.live.LiveAdapter;
import com.dralevo.live.ui.live.LiveContract;
import com.dralevo.live.ui.series_select.SelectSeriesActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.LiveViewUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyCourseDelegate implements View.OnClickListener, ItemViewDelegate {

    private LiveAdapter adapter;

    public MyCourseDelegate(LiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getPresenter().getCourses().size();
    }

    @Override
    public boolean isVisible() {
        LiveContract.LiveListPresenter presenter = adapter.getPresenter();
        return !presenter.isEmptyHidden() && presenter.getCourses().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_live_course;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        // The header is visible only on the first course row, so it appears once, above the whole
        // block.
        holder.getView(R.id.ll_head).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        View container = holder.getView(R.id.ll_container);
        View operate = holder.getView(R.id.tv_operate);
        View detail = holder.getView(R.id.tv_detail);
        TextView liveType = (TextView) holder.getView(R.id.tv_live_type);
        ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        ImageView courseType = (ImageView) holder.getView(R.id.iv_course_type);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        TextView joinCount = (TextView) holder.getView(R.id.tv_join_count);
        TextView incomeTip = (TextView) holder.getView(R.id.tv_income_tip);
        TextView updown = (TextView) holder.getView(R.id.tv_updown);

        // position indexes getCourses() directly and must lie within this delegate's own block.
        CoursesEntity.Course course = adapter.getPresenter().getCourses().get(position);
        Context context = adapter.getContext();
        ImageLoader.loadImage(context, course.course_image, pic);
        title.setText(course.course_title);
        joinCount.setText(context.getString(R.string.join_number, LiveViewUtils.formatCount(course.student_num)));
        // A failure while formatting the start time hides the time label rather than breaking the
        // bind.
        try {
            time.setText(TimeUtils.formatRelativeTime(course.live_start_time));
            time.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
            time.setVisibility(View.GONE);
        }

        LiveViewUtils.setLiveTypeLabel(liveType, course.live_course_status);
        LiveViewUtils.setCourseTypeIcon(courseType, course.course_type);

        incomeTip.setVisibility(View.VISIBLE);
        // A null or empty course_amount is shown as income "0".
        if (TextUtils.isEmpty(course.course_amount)) {
            incomeTip.setText(context.getString(R.string.income_format, PriceUtil.formatPrice("0")));
        } else {
            incomeTip.setText(context.getString(R.string.income_format, PriceUtil.formatPrice(course.course_amount)));
        }

        updown.setText("1".equals(course.course_updown) ? context.getString(R.string.already_putaway) : context.getString(R.string.already_un_shelve));

        container.setTag(course);
        operate.setTag(course);
        detail.setTag(course);
        container.setOnClickListener(this);
        operate.setOnClickListener(this);
        detail.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        CoursesEntity.Course tag = (CoursesEntity.Course) v.getTag();
        Context context = adapter.getContext();
        switch (v.getId()) {
            case R.id.ll_container:
                ActivityLauncher.startLecturerLive(context, tag.course_id);
                break;
            case R.id.tv_operate:
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showToast(context, R.string.network_error);
                    break;
                }
                // Index 0 is always the shelf toggle. "Add to series" is appended only when
                // series_id is empty, and "end live" only when live_course_status is "4".
                List<String> menu = new ArrayList<>();
                if ("1".equals(tag.course_updown)) {
                    menu.add(context.getString(R.string.un_shelve));
                } else {
                    menu.add(context.getString(R.string.putaway));
                }

                if (TextUtils.isEmpty(tag.series_id)) {
                    menu.add(context.getString(R.string.add_to_series));
                }

                if ("4".equals(tag.live_course_status)) {
                    menu.add(context.getString(R.string.end_live));
                }

                // Index 1 has two meanings. With series_id empty and status "4", the menu is
                // [toggle, add, end], so 1 adds to a series and 2 ends the live. With series_id
                // set and status "4", it is [toggle, end], so 1 ends the live.
                DialogFactory.getInstance().showMenuDialog(context, menu, position -> {
                    switch (position) {
                        case 0:
                            adapter.getPresenter().toggleCourseUpdown(tag);
                            break;
                        case 1:
                            if (TextUtils.isEmpty(tag.series_id)) { //加入系列课
                                // The cast requires the adapter's context to be an Activity,
                                // because the series picker is started from it.
                                SelectSeriesActivity.startForCourse((Activity) context, 1, tag.course_id, true);
                            } else { //结束直播
                                DialogFactory.getInstance().showActionDialogWithCallback(context, "", context.getString(R.string.end_live_notice),
                                        context.getString(R.string.cancel), context.getString(R.string.sure), p -> {
                                            // endLiveCourse runs only when the confirm button is
                                            // pressed; any other result does nothing.
                                            if (p == Dialog.BUTTON_POSITIVE) {
                                                adapter.getPresenter().endLiveCourse(tag);
                                            }
                                        });
                            }
                            break;
                        // Reached only when both optional entries were added, that is, series_id
                        // empty and status "4".
                        case 2://结束直播
                            DialogFactory.getInstance().showActionDialogWithCallback(context, "", context.getString(R.string.end_live_notice),
                                    context.getString(R.string.cancel), context.getString(R.string.sure), p -> {
                                        if (p == Dialog.BUTTON_POSITIVE) {
                                            adapter.getPresenter().endLiveCourse(tag);
                                        }
                                    });
                            break;
                    }
                });
                break;
            case R.id.tv_detail:
                // As with the operate button, a missing connection shows a toast and opens
                // nothing.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showToast(context, R.string.network_error);
                    break;
                }
                ActivityLauncher.startCourseDetail(context, tag.course_id, tag.live_course_status);
                break;
        }
    }
}
