/*
 * Shows one live course's details and drives what the visitor can do with it. The presenter is
 * built in createPresenter from the intent's course id, and it calls showCourseDetail. That method
 * stores the entity and fills in the price, start time, countdown, intro, student avatars, QR code
 * and action buttons. The field action, chosen in updateActionButtons, decides what the main
 * button does: join, ask for a password, pay by WeChat, open the series or enter the live room.
 * EventBus events come back through onEventMainThread, including the one this screen posts after
 * saving the QR image, to refresh views after an edit, a finish, a payment or a password entry.
 */
package com.dralevo.live.ui.course_detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.InputPasswordDialog;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.ToolBarView;

import io.bugtags.ui.view.rounded.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDetailActivity extends BaseActivity implements CourseDetailContract.ViewContract, View.OnClickListener {
    private ToolBarView toolBarView;
    private ImageView ivCourseImage;
    private TextView tvCourseTitle;
    private TextView tvCourseCost;
    private TextView tvCourseTime;
    private TextView tvCourseCount;
    private CountdownView countdownView;
    private LinearLayout llAvatarList;
    private TextView tvCourseToLiveRoom;
    private TextView tvCourseDetail1;
    private TextView tvCourseDetail2;
    private TextView tvCourseDetail3;
    private LinearLayout llCourseDescContainer;
    private LinearLayout llCourseDesc;
    private LinearLayout llStudentCountLayout;
    private View mDivider;
    private TextView mTvCountdownTip;
    //新手引导提示
    private ImageView mIvGuide;
    private TextView mTvQrcodeDesc;
    private TextView mTvQrcodeDescTip;

    private ImageView mIvQrcode;

    private View containerView;
    private ImageView qrCodeImageView;
    private TextView descView;
    private RelativeLayout qrcodeLayout;

    private CourseDetailPresenter presenter;

    /**
     * Starts as the intent's "course_status" and is replaced by the server's live_course_status in
     * showCourseDetail; it is passed on when the student list is opened.
     */
    private String courseStatus;

    private String courseId;
    /**
     * Taken from the loaded details and passed to the student list screen together with courseId.
     */
    private String imCourseId;

    //提示类型
    private static final String ACTION_JOIN = "action_join";
    private static final String ACTION_PAYMENT = "action_payment";
    private static final String ACTION_PASSWORD = "action_password";
    private static final String ACTION_LIVE_ROOM = "action_live_room";
    //系列课程提示
    private static final String ACTION_SERIES = "action_series";


    /**
     * Set in loadStudentAvatars so that later global layout passes, which fire repeatedly, do not
     * add the avatars a second time.
     */
    private boolean mAvatarsLoaded = false;

    /**
     * Measured width of the avatar row minus its left padding; loadStudentAvatars divides it into
     * avatar slots.
     */
    private int mAvatarListWidth;

    //当前操作指示标识
    private String action = "";

    /**
     * Null until the first showCourseDetail call; the click handlers and the countdown end
     * listener read it afterwards.
     */
    private CourseDetailsEntity entity;
    /**
     * One builder reused by every updateCountdown call; each call sets all three flags again
     * before building.
     */
    private DynamicConfig.Builder countdownConfig = new DynamicConfig.Builder();
    /**
     * Kept so that dismissDialog can close it once the room is entered.
     */
    private InputPasswordDialog dialog;

    /**
     * QR card snapshot made once by saveQrCodeImage and reused on later saves.
     */
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected BasePresenter createPresenter() {
        Intent intent = getIntent();
        // courseId is read here and not in initView because the presenter below is built with it,
        // and this runs before the views exist.
        courseId = intent.getStringExtra("course_id");
        // Only used for the first countdown visibility in initView; showCourseDetail overwrites
        // it.
        courseStatus = intent.getStringExtra("course_status");
        presenter = new CourseDetailPresenter(this, this, ServiceProvider.getHttpHelper(), ServiceProvider.getUserApi(), ServiceProvider.getLiveApi(), courseId);
        return presenter;
    }

    @Override
    protected void initView() {
        toolBarView = (ToolBarView) findView(R.id.toolbar);
        ivCourseImage = (ImageView) findView(R.id.iv_course_image);
        tvCourseTitle = (TextView) findView(R.id.tv_course_title);
        tvCourseCost = (TextView) findView(R.id.tv_course_cost);
        tvCourseTime = (TextView) findView(R.id.tv_course_time);
        tvCourseCount = (TextView) findView(R.id.tv_course_count);
        countdownView = (CountdownView) findView(R.id.countdown_view);
        llAvatarList = (LinearLayout) findView(R.id.ll_avatar_list);

        tvCourseToLiveRoom = (TextView) findView(R.id.tv_course_to_live_room);
        tvCourseDetail1 = (TextView) findView(R.id.tv_course_detail_1);
        tvCourseDetail2 = (TextView) findView(R.id.tv_course_detail_2);
        tvCourseDetail3 = (TextView) findView(R.id.tv_course_detail_3);
        llCourseDescContainer = (LinearLayout) findView(R.id.ll_course_desc_container);
        llCourseDesc = (LinearLayout) findView(R.id.ll_course_desc);
        llStudentCountLayout = (LinearLayout) findView(R.id.ll_student_count_layout);
        mDivider = findView(R.id.divider);
        mTvCountdownTip = (TextView) findView(R.id.tv_countdown);
        mIvGuide = (ImageView) findView(R.id.iv_guide);
        mTvQrcodeDesc = (TextView) findView(R.id.tv_qrcode_desc);
        mTvQrcodeDescTip = (TextView) findView(R.id.tv_qrcode_desc_tip);

        mIvQrcode = (ImageView) findView(R.id.iv_qrcode);

        containerView = findView(R.id.mw_container);
        qrCodeImageView = (ImageView) findView(R.id.iv_qrcode_inner);
        descView = (TextView) findView(R.id.tv_desc);
        qrcodeLayout = (RelativeLayout) findView(R.id.rl_qrcode);

        // Gives the countdown an initial visibility from the intent status, with the current time
        // as the start time; showCourseDetail repeats this with the server's start time.
        updateCountdownVisibility(courseStatus, System.currentTimeMillis());
    }

    @Override
    protected void initData() {
        toolBarView.setCenterText(getString(R.string.course_detail));
        // Only warns; nothing else stops here when the network is down.
        if (!NetworkUtil.isNetworkAvailable()) {
            showToastRes(R.string.network_error);
        }
    }

    @Override
    protected void initListener() {
        tvCourseToLiveRoom.setOnClickListener(this);
        llStudentCountLayout.setOnClickListener(this);
        // When the countdown runs out, the course is treated as status "4": the start time line
        // shows the living label and the countdown views are hidden.
        countdownView.setOnCountdownEndListener(watch -> {
            updateCountdownVisibility("4", entity.course_info.live_start_time);
            updateStartTimeText(entity.course_info.live_start_time, "4");
        });
        // Each second updateCountdown restarts the view with the remaining time, so the day, hour
        // and minute fields drop out as their thresholds pass.
        countdownView.setOnCountdownIntervalListener(1000L, (view, remainTime) -> {
            updateCountdown(remainTime);
        });
        mIvQrcode.setOnLongClickListener(view -> {
            showQrCode();
            return false;
        });
    }

    @Override
    public void showCourseDetail(CourseDetailsEntity entity) {
        this.entity = entity;

        CourseDetailsEntity.CourseDetail detail = entity.course_info;

        // For a lecturer this first call can show the guide image; the main button's click calls
        // it again to hide the image and record it as seen.
        updateGuideImage();

        imCourseId = detail.im_course_id;

        // Only course_type "2" shows a price. It is formatted by PriceUtil and prefixed with a
        // yuan sign.
        if (!"2".equals(detail.course_type)) {
            tvCourseCost.setVisibility(View.GONE);
        } else {
            tvCourseCost.setVisibility(View.VISIBLE);
            String price = PriceUtil.formatPrice(detail.course_price);
            tvCourseCost.setText("¥" + price);
        }

        this.courseStatus = detail.live_course_status;
        //课程开始时间
        updateStartTimeText(detail.live_start_time, detail.live_course_status);
        //课程倒计时
        updateCountdownVisibility(detail.live_course_status, detail.live_start_time);

        //课程头图
        ImageLoader.loadImage(this, detail.course_image, ivCourseImage);
        tvCourseTitle.setText(detail.course_title);
        //课程倒计时
        long remainTime = detail.live_start_time - System.currentTimeMillis();
        updateCountdown(remainTime);

        //加入课程人数
        tvCourseCount.setText(getString(R.string.join_number, LiveViewUtils.formatCount(entity.course_info.student_num)));

        //课程简介
        if (TextUtils.isEmpty(detail.course_remark)) {
            llCourseDescContainer.setVisibility(View.GONE);
        } else {
            llCourseDescContainer.setVisibility(View.VISIBLE);
            renderIntro(detail.course_remark);
        }

        // The row's width is unknown until layout, so the avatars wait for a layout pass with a
        // non-zero width. A new listener is added on each call and never removed, and
        // mAvatarsLoaded keeps the load to one.
        llAvatarList.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            mAvatarListWidth = llAvatarList.getMeasuredWidth() - llAvatarList.getPaddingLeft();
            if (!mAvatarsLoaded && mAvatarListWidth != 0) {
                loadStudentAvatars(detail.student_list);
            }
        });
        updateActionButtons(entity);

        // qrcodeLayout is shown only when a QR code URL exists. The text is filled in, so
        // showQrCode has labels ready.
        if (detail.qr_code != null && !TextUtils.isEmpty(detail.qr_code.qr_code_url)) {
            qrcodeLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(this, detail.qr_code.qr_code_url, mIvQrcode);
            //二维码下面的描述默认文字
            String desc = getString(R.string.follow_public_num);
            String tips = getString(R.string.get_more_course);
            // qr_code_ad is comma separated: a non-empty first part replaces the default
            // description and a non-empty second part replaces the tip; further parts are ignored.
            // For "Follow us,More courses" both change, for ",More courses" only the tip changes.
            if (!TextUtils.isEmpty(detail.qr_code.qr_code_ad)) {
                String qrCodeAds = detail.qr_code.qr_code_ad;
                // String.split drops trailing empty parts, so "Follow us," yields one element and
                // the tip keeps its default.
                String[] ads = qrCodeAds.split(",");
                for (int i = 0; i < ads.length; i++) {
                    if (i == 0 && !TextUtils.isEmpty(ads[i])) {
                        desc = ads[i];
                    } else if (i == 1 && !TextUtils.isEmpty(ads[i])) {
                        tips = ads[i];
                    }
                }
            }
            mTvQrcodeDesc.setText(desc);
            mTvQrcodeDescTip.setText(tips);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Course remarks are either a JSON list of IntroEditBean or plain text. Type "0" adds a text
     * block and type "1" an image built from the content; other types are skipped. An empty list,
     * a null result or any parse exception shows the whole remark as one text block.
     */
    private void renderIntro(String courseRemark) {
        // Cleared first because the course_edit event renders the intro again into the same
        // container.
        llCourseDesc.removeAllViews();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<IntroEditBean>>() {
            }.getType();
            List<IntroEditBean> beans = gson.fromJson(courseRemark, type);
            if (beans != null && beans.size() > 0) {
                for (IntroEditBean bean : beans) {
                    if ("0".equals(bean.type)) {
                        llCourseDesc.addView(LiveViewUtils.createDescriptionText(this, bean.content));
                    } else if ("1".equals(bean.type)) {
                        llCourseDesc.addView(LiveViewUtils.createCoverImage(this, bean.content));
                    }
                }
            } else {
                llCourseDesc.addView(LiveViewUtils.createDescriptionText(this, courseRemark));
            }
        } catch (Exception e) {
            llCourseDesc.addView(LiveViewUtils.createDescriptionText(this, courseRemark));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtil.hideSoftInputForActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration sits after super.onCreate and is undone in onDestroy, so the bus stops
        // delivering to this screen once it is destroyed.
        super.onCreate(savedInstanceState);
        // 注册
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes the password dialog, if one was opened and is still showing, before the live room
     * starts.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Part of the view contract, so the presenter can call it; it is also the success path of
     * WeChat payment and of the live-room button.
     */
    @Override
    public void onEnterLiveRoom() {
        dismissDialog();
        action = ACTION_LIVE_ROOM;
        tvCourseToLiveRoom.setText(R.string.to_live_room);
        ActivityLauncher.startLecturerLive(this, courseId);
    }

    /**
     * EventBus delivers these on the main thread, so views can be updated directly; event.value is
     * cast to a different type for each key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // The edited details update the views and copy title, start time, remark and image into
        // entity, so later code such as the countdown end listener uses the edited start time.
        // Status and course type are not copied.
        if ("course_edit".equals(event.key)) {
            CourseDetailsEntity value = (CourseDetailsEntity) event.value;
            if (value != null) {
                CourseDetailsEntity.CourseDetail detail = value.course_info;
                tvCourseTitle.setText(detail.course_title);
                updateStartTimeText(detail.live_start_time, detail.live_course_status);
                updateCountdownVisibility(detail.live_course_status, detail.live_start_time);
                long remainTime = detail.live_start_time - System.currentTimeMillis();
                updateCountdown(remainTime);
                if (!TextUtils.isEmpty(detail.course_remark)) {
                    llCourseDescContainer.setVisibility(View.VISIBLE);
                    renderIntro(detail.course_remark);
                } else {
                    llCourseDescContainer.setVisibility(View.GONE);
                }
                ImageLoader.loadImage(this, detail.course_image, ivCourseImage);
                entity.course_info.course_title = detail.course_title;
                entity.course_info.live_start_time = detail.live_start_time;
                entity.course_info.course_remark = detail.course_remark;
                entity.course_info.course_image = detail.course_image;
            }
        } else if ("course_finish".equals(event.key)) {
            // The value here is a long timestamp; status "2" hides the countdown and shows the
            // formatted time instead of the living label.
            updateStartTimeText((long) event.value, "2");
            updateCountdownVisibility("2", (long) event.value);
        } else if ("action_wx_pay".equals(event.key)) { // 0 成功  1 失败  其他 取消
            // Result codes from the WeChat payment: 0 enters the room, 1 shows a failure toast and
            // any other value is treated as a cancel.
            if (0 == (int) event.value) {
                onEnterLiveRoom();
            } else if (1 == (int) event.value) {
                showToast(getString(R.string.pay_fail));
            } else {
                showToast(getString(R.string.pay_cancel));
            }
        } else if ("action_password".equals(event.key)) {
            // The password typed in the password dialog arrives here and is sent with the join
            // request.
            String password = (String) event.value;
            presenter.joinCourse(courseId, password);
        } else if ("image_path".equals(event.key)) {
            // Posted by saveQrCodeImage after the QR image is written, so the user sees where the
            // file went.
            String path = (String) event.value;
            showToast(getString(R.string.photo_save_to) + path);
        }
    }

    private void loadStudentAvatars(List<String> avatarList) {
        mAvatarsLoaded = true;
        //加入课程头像列表
        if (null != avatarList && avatarList.size() >= 1) {
            // Slots are 28dp avatars with a 6dp left margin each, and the count is rounded down.
            // Example: on a 2x screen a slot is 56+12=68px, so a 340px row fits floor(340/68)=5;
            // with 8 URLs only 5 show, and with 3 URLs only 3 show.
            int totalCount = (int) Math.floor(mAvatarListWidth * 1.0 / (DisplayUtils.dpToPx(this, 28.0F) + DisplayUtils.dpToPx(this, 6.0F) + 0));
            // One LayoutParams object is shared by every avatar, so all of them get the same size
            // and margins.
            LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ivLayoutParams.width = DisplayUtils.dpToPx(this, 28.0F);
            ivLayoutParams.height = DisplayUtils.dpToPx(this, 28.0F);
            ivLayoutParams.leftMargin = DisplayUtils.dpToPx(this, 6.0F);
            ivLayoutParams.rightMargin = 0;
            for (int i = 0; i < totalCount; i++) {
                if (i < avatarList.size()) {
                    String imgUrl = avatarList.get(i);
                    CircleImageView iv = new CircleImageView(this);
                    iv.setLayoutParams(ivLayoutParams);
                    iv.setBackgroundResource(R.drawable.shape_student_avatar_bg);
                    llAvatarList.addView(iv);
                    ImageLoader.loadAvatar(this, imgUrl, iv);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_student_count_layout:
                // Ignored until details are loaded, since is_lecturer comes from entity.
                if (entity != null) {
                    ActivityLauncher.startLiveNumber(this, courseId, imCourseId, courseStatus, entity.is_lecturer);
                }
                break;
            case R.id.tv_course_to_live_room:

                //点击去直播，更新新手引导提示
                updateGuideImage();

                switch (action) {
                    case ACTION_JOIN: // 加入课程
                        presenter.joinCourse(courseId, null);
                        break;
                    case ACTION_PASSWORD: // 输入密码加入
                        // The password itself comes back through the "action_password" event,
                        // which calls joinCourse.
                        dialog = (InputPasswordDialog) DialogFactory.getInstance().showLoadingDialog(this);
                        break;
                    case ACTION_LIVE_ROOM: //进入直播间
                        onEnterLiveRoom();
                        break;
                    case ACTION_SERIES://获取系列课
                        // When this screen was opened from the series screen, finishing returns
                        // there; otherwise the series screen is started.
                        if (getIntent().getBooleanExtra("from_target_activity", false)) {
                            this.finish();
                        } else {
                            ActivityLauncher.startSeriesDetail(CourseDetailActivity.this, entity.course_info.series_id);
                        }
                        break;
                    // ACTION_PAYMENT has no case of its own and arrives here.
                    default: // 支付
                        presenter.payByWeChat(courseId);
                        break;
                }
                break;
        }
    }

    /**
     * One listener instance each for share, edit and series, attached to whichever slot
     * updateActionButtons gives that button.
     */
    private View.OnClickListener shareClickListener = view -> DialogFactory.getInstance().showPromptDialog(CourseDetailActivity.this, "1", courseId);

    private View.OnClickListener editClickListener = view -> ActivityLauncher.startCourseEdit(CourseDetailActivity.this, courseId);

    private View.OnClickListener seriesClickListener = view -> ActivityLauncher.startSeriesDetail(CourseDetailActivity.this, entity.course_info.series_id);

    /**
     * Sets action and the main button's text, then builds a bit mask for the secondary buttons: 1
     * share, 2 edit, 4 series. Example: a lecturer's course in a series, not opened from the
     * series screen, gives 2|1|4 = 0b111, so all three slots show edit, series and share. The same
     * lecturer opened from the series screen gets only 2, so just edit shows, in the rightmost
     * slot.
     */
    private void updateActionButtons(CourseDetailsEntity entity) {

        String text;
        //按位组合：1 分享，2 编辑，4 系列
        int actionType = 0;

        //判断显示类型
        if (entity.is_lecturer) { //我是老师，直接去直播间
            action = ACTION_LIVE_ROOM;
            text = getString(R.string.to_live_room);
            actionType = 2;
        } else {
            if (entity.is_join) { //已加入当前课程，直接去直播间
                action = ACTION_LIVE_ROOM;
                text = getString(R.string.to_live_room);
            } else {   //未加入当前课程
                // A student who joined the series or bought the course only needs the join
                // request, without password or payment.
                if (entity.is_join_series || entity.is_bought) {
                    action = ACTION_JOIN;
                    text = getString(R.string.join_live);
                } else {
                    //从系列课程调入，先判断系列课程的上下架
                    if (getIntent().getBooleanExtra("from_target_activity", false)) {
                        // The series shelf flag is checked only when the screen was opened from
                        // the series screen; "1" keeps the course on sale through the series.
                        if ("1".equals(entity.course_info.series_course_updown)) {
                            action = ACTION_SERIES;
                            text = getString(R.string.buy_series);
                        } else {
                            //系列课程已下架
                            text = getString(R.string.course_un_shelved);
                            action = ACTION_JOIN;
                            // The dialog cannot be cancelled, so the user can only confirm it,
                            // which closes this screen.
                            DialogFactory.getInstance().showTitledDialog(this, null, text,
                                    materialDialog -> finish()).setCancelable(false);
                        }
                    } else {
                        //单课课程 先判断加入课程的上下架
                        if ("1".equals(entity.course_info.course_updown) || TextUtils.isEmpty(entity.course_info.course_updown)) { //课程上架
                            if ("0".equals(entity.course_info.course_type)) {   //免费
                                action = ACTION_JOIN;
                                text = getString(R.string.join_live);
                            } else if ("1".equals(entity.course_info.course_type)) { // 密码
                                action = ACTION_PASSWORD;
                                text = getString(R.string.input_password);
                            } else {    //付费
                                action = ACTION_PAYMENT;
                                // Reads the field this.entity, which showCourseDetail sets to the
                                // same object before calling here.
                                text = getString(R.string.pay_for_join, this.entity.course_info.course_price);
                            }
                        } else {
                            text = getString(R.string.course_un_shelved);
                            action = ACTION_JOIN;
                            DialogFactory.getInstance().showTitledDialog(this, null, text, materialDialog -> {
                                showAlertAndFinish("\u4e3b\u9875");
                            }).setCancelable(false);
                        }
                    }
                }
            }
        }

        // 不是从系列课程调入时显示分享
        if (!getIntent().getBooleanExtra("from_target_activity", false)) {
            actionType |= 0x01;
        }

        //讲师的课程属于系列课程且不是从系列调入时，显示系列课程
        if (entity.is_lecturer && !TextUtils.isEmpty(entity.course_info.series_id) && !getIntent().getBooleanExtra("from_target_activity", false)) {
            actionType |= 0x04;
        }

        // The text is set before the secondary buttons, and the switch below only touches the slot
        // buttons.
        tvCourseToLiveRoom.setText(text);

        // Buttons fill slots from the right: with one button it sits in tvCourseDetail3, with two
        // in slots 2 and 3, and share always takes the rightmost slot when present.
        switch (actionType) {
            case 0b000:
                updateDetailButtons(0);
                break;
            case 0b001:
                updateDetailButtons(1);
                tvCourseDetail3.setText(R.string.share);
                tvCourseDetail3.setOnClickListener(shareClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_share, 0, 0);
                break;
            case 0b010:
                updateDetailButtons(1);
                tvCourseDetail3.setText(R.string.edit);
                tvCourseDetail3.setOnClickListener(editClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_edit, 0, 0);
                break;
            case 0b011:
                updateDetailButtons(2);
                tvCourseDetail2.setText(R.string.edit);
                tvCourseDetail2.setOnClickListener(editClickListener);
                tvCourseDetail2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_edit, 0, 0);
                tvCourseDetail3.setText(R.string.share);
                tvCourseDetail3.setOnClickListener(shareClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_share, 0, 0);
                break;
            case 0b100:
                updateDetailButtons(1);
                tvCourseDetail3.setText(R.string.series);
                tvCourseDetail3.setOnClickListener(seriesClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_series, 0, 0);
                break;
            case 0b101:
                updateDetailButtons(2);
                tvCourseDetail2.setText(R.string.series);
                tvCourseDetail2.setOnClickListener(seriesClickListener);
                tvCourseDetail2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_series, 0, 0);
                tvCourseDetail3.setText(R.string.share);
                tvCourseDetail3.setOnClickListener(shareClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_share, 0, 0);
                break;
            case 0b110:
                updateDetailButtons(2);
                tvCourseDetail2.setText(R.string.edit);
                tvCourseDetail2.setOnClickListener(editClickListener);
                tvCourseDetail2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_edit, 0, 0);
                tvCourseDetail3.setText(R.string.series);
                tvCourseDetail3.setOnClickListener(seriesClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_series, 0, 0);
                break;
            case 0b111:
                updateDetailButtons(3);
                tvCourseDetail1.setText(R.string.edit);
                tvCourseDetail1.setOnClickListener(editClickListener);
                tvCourseDetail1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_edit, 0, 0);
                tvCourseDetail2.setText(R.string.series);
                tvCourseDetail2.setOnClickListener(seriesClickListener);
                tvCourseDetail2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_series, 0, 0);
                tvCourseDetail3.setText(R.string.share);
                tvCourseDetail3.setOnClickListener(shareClickListener);
                tvCourseDetail3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_course_detail_share, 0, 0);
                break;
            default:
                updateDetailButtons(0);
                break;
        }
    }

    /**
     * visibleCount is the number of visible secondary buttons, 0–3. Dividers follow the visibility of the
     * button to their left.
     */
    private void updateDetailButtons(int visibleCount) {
        // Example: visibleCount 2 hides button 1 and divider 1 and shows buttons 2 and 3 and
        // divider 2.
        tvCourseDetail1.setVisibility(visibleCount == 3 ? View.VISIBLE : View.GONE);
        findView(R.id.v_divider_1).setVisibility(tvCourseDetail1.getVisibility());
        tvCourseDetail2.setVisibility(visibleCount >= 2 ? View.VISIBLE : View.GONE);
        findView(R.id.v_divider_2).setVisibility(tvCourseDetail2.getVisibility());
        tvCourseDetail3.setVisibility(visibleCount >= 1 ? View.VISIBLE : View.GONE);
    }

    private void updateStartTimeText(long liveStartTime, String liveStatus) {

        // Status "4" shows only the living label, whatever the start time.
        if ("4".equals(liveStatus)) {
            tvCourseTime.setText(R.string.living);
            return;
        }
        //课程开始时间
        if (DateUtils.isToday(liveStartTime)) { //今天
            String time = getString(R.string.course_start_time) + getString(R.string.today) + TimeUtils.formatTime(liveStartTime, "HH:mm");
            tvCourseTime.setText(time);
        } else if (TimeUtils.isTomorrow(liveStartTime)) { //明天
            String time = getString(R.string.course_start_time) + getString(R.string.tomorrow) + TimeUtils.formatTime(liveStartTime, "HH:mm");
            tvCourseTime.setText(time);
        } else if (TimeUtils.isThisYear(liveStartTime)) {//今年
            String time = getString(R.string.course_start_time) + TimeUtils.formatTime(liveStartTime, getString(R.string.month_time_format));
            tvCourseTime.setText(time);
        } else { //其他
            String time = getString(R.string.course_start_time) + TimeUtils.formatTime(liveStartTime, getString(R.string.year_time_format));
            tvCourseTime.setText(time);
        }
    }

    private void updateCountdownVisibility(String status, long live_start_time) {
        //尚未到开始时间
        boolean notStarted = (System.currentTimeMillis() - live_start_time) <= 0L;
        if (!notStarted) {    //已过开始时间
            countdownView.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mTvCountdownTip.setVisibility(View.GONE);
        } else {
            // Before the start time, the countdown, its divider and its tip are shown only for
            // status "1"; any other status hides all three.
            countdownView.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
            mDivider.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
            mTvCountdownTip.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
        }
    }

    private void updateCountdown(long remainTime) {
        // Restarts the countdown view with the given remaining time; with the one-second listener
        // this runs every second.
        countdownView.start(remainTime);
        //天
        boolean oneDay = TimeUtils.isAtLeastOneDay(remainTime);
        if (!oneDay) {
            countdownConfig.setShowDay(false);
        } else {
            countdownConfig.setShowDay(true);
        }
        //时
        boolean oneHour = TimeUtils.isAtLeastOneHour(remainTime);
        if (!oneHour) {
            countdownConfig.setShowHour(false);
        } else {
            countdownConfig.setShowHour(true);
        }
        //分
        boolean oneMinute = TimeUtils.isAtLeastOneMinute(remainTime);
        if (!oneMinute) {
            countdownConfig.setShowMinute(false);
        } else {
            countdownConfig.setShowMinute(true);
        }
        countdownView.dynamicShow(countdownConfig.build());
    }

    /**
     * 讲师的新手引导提示
     */
    private void updateGuideImage() {

        // Only lecturers get the guide, and only for status "1" or "4"; it toggles, so one call
        // shows it and the next call hides it and records that it was seen.
        if (entity != null && entity.is_lecturer) {
            //未开播，显示”编辑课程“
            if ("1".equals(entity.course_info.live_course_status)) {
                // The edit guide's seen flag lives in the user info cache, so once set it is not
                // shown again.
                if (!CommonDataManager.getInstance().getUserInfoCache().isGuideEdit() && mIvGuide.getVisibility() == View.GONE) {
                    mIvGuide.setImageResource(R.mipmap.icon_course_guide_edit);
                    mIvGuide.setVisibility(View.VISIBLE);
                } else {
                    mIvGuide.setVisibility(View.GONE);
                    CommonDataManager.getInstance().getUserInfoCache().setGuideEdit(true);
                }
            } else if ("4".equals(entity.course_info.live_course_status)) {  //已开播，显示”开启直播“
                // The start guide is tracked per course in the application's aliasFlags map: a
                // missing or false entry means not yet seen. Hiding it also sets the user cache's
                // guide-start flag.
                if ((MyApplication.getInstance().aliasFlags.get(courseId) == null || (MyApplication.getInstance().aliasFlags.get(courseId) == false)) && mIvGuide.getVisibility() == View.GONE) {
                    mIvGuide.setImageResource(R.mipmap.icon_course_guide_start);
                    mIvGuide.setVisibility(View.VISIBLE);
                } else {
                    mIvGuide.setVisibility(View.GONE);
                    CommonDataManager.getInstance().getUserInfoCache().setGuideStart(true);
                    MyApplication.getInstance().aliasFlags.put(courseId, true);
                }
            }
        }
    }

    private void showQrCode() {

        // Without a qr_code object the title and URL fall back to empty strings.
        String title = entity.course_info.qr_code != null ? entity.course_info.qr_code.qr_code_title : "";
        descView.setText(title);

        String url = entity.course_info.qr_code != null ? entity.course_info.qr_code.qr_code_url : "";
        // Loads into the dialog's image view; errors and the wait show the background color, and
        // the image is saved only once loading succeeds.
        Glide.with(this).load(url).error(R.color.background).placeholder(R.color.background).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The drawable is set before the snapshot so the saved bitmap already includes the
                // loaded QR code; returning false also lets Glide set it as usual.
                qrCodeImageView.setImageDrawable(resource);
                saveQrCodeImage();
                return false;
            }
        }).into(qrCodeImageView);
    }

    private void saveQrCodeImage() {

        // The snapshot is taken only once. The drawing cache is copied because turning the cache
        // off afterwards releases the cached bitmap.
        if (bitmap == null) {
            containerView.setDrawingCacheEnabled(true);
            containerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            bitmap = containerView.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
            containerView.setDrawingCacheEnabled(false);
        }

        if (bitmap != null) {
            // 首先保存图片
            File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "QNLive");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // File names come from the current time in milliseconds, so each save writes a new
            // file instead of overwriting.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG at quality 100; the stream is flushed and closed before the file is passed
                // to the media store.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // 其次把文件插入到系统图库
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                // Any I/O or media store exception is only printed, so the user sees no path toast
                // in that case.
                EventBus.getDefault().post(new EventEntity("image_path", file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
