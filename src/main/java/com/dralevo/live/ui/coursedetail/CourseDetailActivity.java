/*
 * Course detail screen. It reads course_id and course_status from the launching intent, builds a
 * CoursePresenter, and fills its views when onCourseLoaded delivers a CourseDetailsEntity. Status
 * codes drive the UI: status 1 shows the countdown block, statuses 4 and 2 get fixed time labels,
 * and the guide overlay behaves differently for 1 and 4. courseDetail keeps the loaded entity, and
 * course_edit and liveroom_edit events received over EventBus patch it in place. The student
 * avatar row is handled after layout, because showStudentAvatars fits avatars into availableWidth.
 */
package com.dralevo.live.ui.coursedetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogBuilder;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.LiveroomDetailEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.DateTimeUtils;
import com.dralevo.live.util.DensityUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.IntentNavigator;
import com.dralevo.live.util.NetworkUtils;
import com.dralevo.live.util.SessionManager;
import com.dralevo.live.view.ExpandableTextView;
import com.dralevo.live.view.ToolBarView;

import io.bugtags.ui.view.rounded.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程主播界面
 */

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, CourseDetailContract.CourseView
{

    private ToolBarView toolBar;
    private ImageView courseImage;
    private TextView courseTitleText;
    private TextView costText;
    private TextView timeText;
    private TextView studentCountText;
    private TextView courseInfoText;
    private TextView courseInfoDescText;
    private TextView teacherNameText;
    private CircleImageView teacherAvatar;
    private CountdownView countdownView;
    private ExpandableTextView expandTextView;
    /**
     * Package-visible; onCourseLoaded attaches a GlobalLayoutTask to its view tree.
     */
    LinearLayout avatarListLayout;
    private TextView toLiveRoomText;
    private LinearLayout shareLayout;
    private LinearLayout editLayout;
    private LinearLayout studentCountLayout;
    private LinearLayout teacherInfoLayout;
    private LinearLayout liveHeadLayout;
    private View dividerView;
    private TextView countdownText;

    private CoursePresenter presenter;
    private ImageView guideImage;

    /**
     * From the course_id extra; used for presenter calls, sharing, the student list, and as the
     * key into the app-wide guide map.
     */
    private String courseId;
    /**
     * Null until onCourseLoaded runs, so opening the student list before that passes null.
     */
    private String imCourseId;
    /**
     * Comes only from the launching intent; loaded and edited statuses update the views but not
     * this field.
     */
    private String courseStatus;

    /**
     * Null until onCourseLoaded runs; both edit event branches write into it, which requires the
     * course to have loaded first.
     */
    CourseDetailsEntity courseDetail;
    /**
     * Set true at the start of showStudentAvatars, even when the list is null or empty.
     */
    boolean avatarsLoaded = false;

    /**
     * A single reused config: updateCountdown passes it three boolean flags and then applies its
     * a() result to countdownView.
     */
    private cn.iwgang.countdownview.f.b_2 countdownConfig = new cn.iwgang.countdownview.f.b_2();
    /**
     * Pixel width that is divided by one avatar's slot width to decide how many avatars fit.
     */
    int availableWidth;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_course_detail;
    }

    @Override
    protected BasePresenter createPresenter()
    {
        // Both extras are read here, before the presenter exists; a missing course_id reaches
        // CoursePresenter as null.
        courseId = getIntent().getStringExtra("course_id");
        courseStatus = getIntent().getStringExtra("course_status");
        presenter = new CoursePresenter(this, ConfigUtils.getUserId(), ConfigUtils.getAppKey(), courseId);
        return presenter;
    }

    @Override
    protected void initViews()
    {
        toolBar = findView(R.id.toolbar);
        courseImage = findView(R.id.iv_course_image);
        courseTitleText = findView(R.id.tv_course_title);
        costText = findView(R.id.tv_course_cost);
        timeText = findView(R.id.tv_course_time);
        studentCountText = findView(R.id.tv_course_count);
        teacherAvatar = findView(R.id.civ_teacher_avatar);
        teacherNameText = findView(R.id.tv_teacher_name);
        courseInfoText = findView(R.id.tv_course_info);
        countdownView = findView(R.id.countdown_view);
        expandTextView = findView(R.id.expand_text_view);
        avatarListLayout = findView(R.id.ll_avatar_list);
        toLiveRoomText = findView(R.id.tv_course_to_live_room);
        shareLayout = findView(R.id.ll_course_share);
        editLayout = findView(R.id.ll_course_edit);
        courseInfoDescText = findView(R.id.tv_course_info_desc);
        studentCountLayout = findView(R.id.ll_student_count_layout);
        teacherInfoLayout = findView(R.id.ll_teacher_info);
        dividerView = findView(R.id.divider);
        countdownText = findView(R.id.tv_countdown);
        guideImage = findView(R.id.iv_guide);

        liveHeadLayout = findView(R.id.ll_live_head);

        // Applies the launch status before any data arrives, so the countdown block is hidden at
        // once for every status other than 1.
        updateStatusViews(courseStatus);
    }

    @Override
    protected void initData()
    {
        toolBar.setCenterText(getString(R.string.course_detail));
        toolBar.setLeftText(getString(R.string.title_left));
        // Only a toast is shown; nothing here stops further work when the device is offline.
        if (!NetworkUtils.isNetworkAvailable())
        {
            showToast("网络错误");
        }
    }

    @Override
    protected void initListeners()
    {
        liveHeadLayout.setOnClickListener(this);
        toLiveRoomText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        teacherAvatar.setOnClickListener(this);
        studentCountLayout.setOnClickListener(this);
        teacherInfoLayout.setOnClickListener(this);
        countdownView.setOnCountdownEndListener(new CountdownEndListener(this));
        countdownView.a(1000L, new CountdownTickListener(this));
    }

    @Override
    public void onCourseLoaded(CourseDetailsEntity course)
    {
        courseDetail = course;
        // Runs before imCourseId is assigned, because the guide only needs courseDetail.status.
        updateGuideVisibility();
        imCourseId = courseDetail.im_course_id;
        // Type "2" shows a price with two decimal places, so "19.9" is shown as "¥19.90". A price
        // with no dot gets ".00" appended.
        if ("2".equals(course.course_type))
        {
            // A price ending in a dot such as "5." becomes "5.00", and "1.999" becomes "1.99900"
            // and is cut to "1.99" without rounding.
            int decimalIndex = course.course_price.lastIndexOf(".");
            String value = decimalIndex < 0 ? course.course_price + ".00"
                    : (course.course_price + "00").substring(0, decimalIndex + 3);
            costText.setVisibility(View.VISIBLE);
            costText.setText("¥" + value);
        }
        else
        {
            costText.setVisibility(View.GONE);
        }

        // start_time is parsed as epoch milliseconds; a non-numeric value throws
        // NumberFormatException.
        updateStatusText(Long.valueOf(course.start_time), course.status);
        updateStatusViews(course.status);
        ImageLoader.load(this, course.course_url, courseImage);
        ImageLoader.loadCircle(this, course.avatar_address, teacherAvatar);
        courseTitleText.setText(course.course_title);
        // Milliseconds until the start, which is negative once the start time has passed.
        updateCountdown(Long.valueOf(course.start_time) - System.currentTimeMillis());
        teacherNameText.setText(course.room_name);

        if (TextUtils.isEmpty(String.valueOf(course.student_num)))
        {
            studentCountText.setText("0人报名");
        }
        else
        {
            studentCountText.setText(course.student_num + "人报名");
        }
        if (TextUtils.isEmpty(course.course_remark))
        {
            courseInfoText.setVisibility(View.GONE);
            courseInfoDescText.setVisibility(View.GONE);
        }
        else
        {
            courseInfoText.setText(course.course_remark);
        }
        showRoomRemark(course.room_remark);

        // A new listener is added on every load and given the course, so the avatar row is handled
        // after a layout pass.
        avatarListLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutTask(this, course));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity)
    {
        // Only these two keys are handled; any other event is ignored.
        if ("course_edit".equals(eventEntity.key))
        {
            CourseDetailsEntity course = (CourseDetailsEntity) eventEntity.value;
            if (course != null)
            {
                courseTitleText.setText(course.course_title);
                // Uses the edited status, so an edit can show or hide the countdown block.
                updateStatusText(Long.valueOf(course.start_time), course.status);
                updateStatusViews(course.status);
                updateCountdown(Long.valueOf(course.start_time) - System.currentTimeMillis());
                if (TextUtils.isEmpty(course.course_remark))
                {
                    courseInfoText.setVisibility(View.GONE);
                    courseInfoDescText.setVisibility(View.GONE);
                }
                else
                {
                    // Unlike onCourseLoaded, this branch makes the remark views visible again,
                    // since an earlier empty remark may have hidden them.
                    courseInfoDescText.setVisibility(View.VISIBLE);
                    courseInfoText.setVisibility(View.VISIBLE);
                    courseInfoText.setText(course.course_remark);
                }
                ImageLoader.load(this, course.course_url, courseImage);

                //update entity
                courseDetail.course_title = course.course_title;
                // Only these four fields are copied back; courseDetail.status keeps its loaded
                // value, and that is the value updateGuideVisibility reads.
                courseDetail.start_time = course.start_time;
                courseDetail.course_remark = course.course_remark;
                courseDetail.course_url = course.course_url;
            }
        }
        else if ("liveroom_edit".equals(eventEntity.key))
        {
            LiveroomDetailEntity liveroom = (LiveroomDetailEntity) eventEntity.value;
            ImageLoader.loadCircle(this, liveroom.avatar_address, teacherAvatar);
            teacherNameText.setText(liveroom.room_name);
            showRoomRemark(liveroom.room_remark);
            //update entity
            courseDetail.avatar_address = liveroom.avatar_address;
            courseDetail.room_name = liveroom.room_name;
            courseDetail.room_remark = liveroom.room_remark;
        }
    }

    private void showStudentAvatars(List<String> avatars)
    {
        // Marked before the empty check, so a null or empty list still counts as loaded.
        avatarsLoaded = true;
        if (avatars == null || avatars.size() < 1)
        {
            return;
        }
        // One params object is shared by every avatar view added below.
        LinearLayout.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        avatarLayoutParams.width = DensityUtils.dp2px(CourseDetailActivity.this, 28);
        avatarLayoutParams.height = DensityUtils.dp2px(CourseDetailActivity.this, 28);
        avatarLayoutParams.leftMargin = DensityUtils.dp2px(CourseDetailActivity.this, 6);
        avatarLayoutParams.rightMargin = 0;

        // One slot is an avatar plus its margins: at 56 + 12 + 0 = 68 px, an availableWidth of 700
        // fits floor(700 / 68) = 10 avatars.
        double itemWidth = avatarLayoutParams.width + avatarLayoutParams.leftMargin + avatarLayoutParams.rightMargin;
        int count = (int) Math.floor(availableWidth * 1.0 / itemWidth);

        // When there are fewer avatars than slots, the extra iterations are skipped and no view is
        // added for them.
        for (int i = 0; i < count; i++)
        {
            if (i >= avatars.size())
            {
                continue;
            }
            String avatarAddress = avatars.get(i);
            CircleImageView avatarView = new CircleImageView(this);
            avatarView.setLayoutParams(avatarLayoutParams);
            avatarView.setBackgroundResource(R.drawable.shape_student_avatar_bg);
            avatarListLayout.addView(avatarView);
            ImageLoader.loadCircle(this, avatarAddress, avatarView);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_student_count_layout://跳转到学生列表
                IntentNavigator.openStudentList(this, courseId, imCourseId, courseStatus);
                break;
            case R.id.civ_teacher_avatar://老师的个人信息
                IntentNavigator.openTeacherInfo(this);
                break;
            case R.id.tv_course_to_live_room://进入直播间
                // Re-checking here hides a guide that is visible and records it as seen before
                // entering the room.
                updateGuideVisibility();
                presenter.enterLiveRoom(this, courseId, imCourseId);
                break;
            case R.id.ll_course_share://分享
                DialogBuilder.getInstance().showShare(this, "1", courseId);
                break;
            case R.id.ll_course_edit://编辑课程信息
                presenter.editCourse(this, courseId);
                break;
        }
    }

    private void updateStatusText(long start, String status)
    {
        // Later branches run only when earlier ones fail. A start that is both tomorrow and this
        // year uses the tomorrow pattern, and a past date this year uses the month-day pattern.
        if ("4".equals(status))
        {
            timeText.setText("正在直播中");
        }
        else if ("2".equals(status))
        {
            timeText.setText("直播已结束");
        }
        else if (DateUtils.isToday(start))
        {
            timeText.setText("直播时间: " + DateTimeUtils.format(start, "今天 HH:mm"));
        }
        else if (DateTimeUtils.isTomorrow(start))
        {
            timeText.setText("直播时间: " + DateTimeUtils.format(start, "明天 HH:mm"));
        }
        else if (DateTimeUtils.isThisYear(start))
        {
            timeText.setText("直播时间: " + DateTimeUtils.format(start, "MM月dd日 HH:mm"));
        }
        else
        {
            timeText.setText("直播时间: " + DateTimeUtils.format(start, "yyyy年MM月dd日 HH:mm"));
        }
    }

    final void updateStatusViews(String status)
    {
        // Only status 1 shows the countdown, its divider and its label; null or any other status
        // hides all three.
        countdownView.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
        dividerView.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
        countdownText.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);

    }

    private void showRoomRemark(String remark)
    {
        expandTextView.setContentTextColor(android.support.v4.b.d_2.c(CourseDetailActivity.this, R.color.text_primary));
        expandTextView.setText(remark);
    }

    private void updateCountdown(long ms)
    {
        // Each flag follows the matching DateTimeUtils check on ms and is set both ways, so a
        // value from an earlier call never lingers in the reused config.
        countdownView.a(ms);
        if (!DateTimeUtils.hasDays(ms))
        {
            countdownConfig.a(false);
        }
        else
        {
            countdownConfig.a(true);
        }
        if (!DateTimeUtils.hasHours(ms))
        {
            countdownConfig.b(false);
        }
        else
        {
            countdownConfig.b(true);
        }
        if (!DateTimeUtils.hasMinutes(ms))
        {
            countdownConfig.c(false);
        }
        else
        {
            countdownConfig.c(true);
        }

        // Applied last, after all three flags are set.
        countdownView.a(countdownConfig.a());
    }

    private void updateGuideVisibility()
    {
        // No guide decision can be made before the course has loaded.
        if (courseDetail == null)
        {
            return;
        }
        // For status 1 the edit guide shows only while the stored flag is unset and the guide is
        // hidden; the next call hides it and stores the flag.
        if ("1".equals(courseDetail.status))
        {
            if (!SessionManager.getInstance().getSettings().isEditGuideShown()
                    && guideImage.getVisibility() == View.GONE)
            {
                guideImage.setImageResource(R.mipmap.icon_course_guide_edit);
                guideImage.setVisibility(View.VISIBLE);
            }
            else
            {
                guideImage.setVisibility(View.GONE);
                SessionManager.getInstance().getSettings().setEditGuideShown(true);
            }
        }
        else if ("4".equals(courseDetail.status))
        {
            // && binds tighter than ||, so the guide hides when this course is already marked true
            // in the app-wide map or the guide is visible. The guide therefore shows on the first
            // call and hides and marks the course on the second; other statuses leave it
            // untouched.
            if (MyApplication.getInstance().courseGuideShown.get(courseId) != null && MyApplication.getInstance().courseGuideShown.get(courseId)
                    || guideImage.getVisibility() != View.GONE)
            {
                guideImage.setVisibility(View.GONE);
                SessionManager.getInstance().getSettings().setStartGuideShown(true);
                MyApplication.getInstance().courseGuideShown.put(courseId, true);
            }
            else
            {
                guideImage.setImageResource(R.mipmap.icon_course_guide_start);
                guideImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
