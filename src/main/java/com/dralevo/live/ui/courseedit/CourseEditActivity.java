/*
 * Edit screen for an existing course. The presenter is built with the intent's course id and fills
 * the screen through showCourseDetails, which stores the loaded course in the `course` field that
 * the click and event handlers read. Title and remark edits go to the presenter, and time and
 * password edits open dialogs whose listeners receive this activity. A cover is picked from the
 * album or camera, cropped when large enough, then uploaded. Results come back as EventBus events
 * on the main thread, which patch both the stored course and the matching view, and going back
 * posts the course under "course_edit".
 */
package com.dralevo.live.ui.courseedit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.config.AppConfig;
import com.dralevo.live.dialog.DialogBuilder;
import com.dralevo.live.dialog.PasswordDialog;
import com.dralevo.live.dialog.TimeDialog;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.DateTimeUtils;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageInfoUtil;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.StorageUtil;
import com.dralevo.live.util.api.ApiClient;
import com.dralevo.live.util.scheduler.RxScheduler;
import com.dralevo.live.view.ToolBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程编辑页面
 */
public class CourseEditActivity extends BaseActivity implements View.OnClickListener, CourseContract.CourseView {

    private LinearLayout titleLayout;
    private LinearLayout timeLayout;
    private LinearLayout remarkLayout;
    private LinearLayout passwordLayout;
    private ImageView coverImage;
    private TextView typeText;
    private View divider;

    private TimeDialog timeDialog;
    private PasswordDialog passwordDialog;

    private ToolBarView toolBar;
    private TextView titleText;
    private TextView timeText;
    private TextView remarkText;
    private TextView passwordText;

    CoursePresenter presenter;
    SimpleDateFormat dateFormat;
    long startTime;
    private AppConfig appConfig;
    private RxScheduler scheduler;
    CourseDetailsEntity course;
    String courseId;
    /**
     * Evaluated once when the class initialises, so every instance shares one name built from that
     * moment's millisecond clock plus ".jpg".
     */
    private final static String TEMP_PHOTO_NAME = System.currentTimeMillis() + ".jpg";//拍照获取图片缓存名
    /**
     * Photo file read back when the camera result (request 101) arrives.
     */
    File tempFile;
    /**
     * When true, onBackPressed requires startTime to lie in the future before leaving.
     */
    boolean startTimeSet;
    private LinearLayout coverLayout;
    /**
     * Crop output location, set in processPhoto and read again in onActivityResult for request 102
     * to find the cropped image.
     */
    private Uri cropUri;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_edit;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is tied to this id for its whole life, so the "course_id" extra is read
        // before it is built and both are kept for later clicks.
        courseId = this.getIntent().getStringExtra("course_id");
        presenter = new CoursePresenter(this, courseId, this, ConfigUtils.getRepository(), ConfigUtils.getScheduler());
        return presenter;
    }

    @Override
    protected void initView() {
        titleLayout = (LinearLayout) findView(R.id.ll_course_title);
        timeLayout = (LinearLayout) findView(R.id.ll_course_time);
        remarkLayout = (LinearLayout) findView(R.id.ll_course_remark);
        passwordLayout = (LinearLayout) findView(R.id.ll_course_password);
        coverImage = (ImageView) findView(R.id.iv_course_cover);
        titleText = (TextView) findView(R.id.tv_course_title);
        timeText = (TextView) findView(R.id.tv_course_time);
        remarkText = (TextView) findView(R.id.tv_course_remark);
        typeText = (TextView) findView(R.id.tv_course_type);
        passwordText = (TextView) findView(R.id.tv_course_password);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        divider = (View) findView(R.id.divider);
        coverLayout = (LinearLayout) findView(R.id.ll_cover);
    }

    @Override
    protected void initData() {
        appConfig = ConfigUtils.getAppConfig();
        scheduler = ConfigUtils.getScheduler();
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
    }

    @Override
    protected void initListener() {
        timeLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //课程标题
            case R.id.ll_course_title:
                presenter.editTitle(course, courseId);
                break;
            //课程时间
            case R.id.ll_course_time:

                //不是空的话
                if (course != null) {
                    //课程结束
                    if (isCourseEnded()) {
                        showToast(getString(R.string.course_end_text));
                        return;
                    }
                    //直播中
                    if (isCourseLiving()) {
                        showToast(getString(R.string.course_living_text));
                        return;
                    }
                    //即将开始
                    if (isCourseStartingSoon()) {
                        showToast(getString(R.string.course_nearly_text));
                        return;
                    }

                    //初始化时间的时候
                    initTimeDialog();
                    timeDialog.show();
                }

                break;
            //课程简介
            case R.id.ll_course_remark:
                presenter.editRemark(course, courseId);
                break;
            case R.id.ll_cover:
            case R.id.iv_course_cover:
                if (course != null) {
                    // The album entry comes first and the camera entry second.
                    // PhotoChoiceListener, given this activity, acts on the choice.
                    List<String> list = new ArrayList<>();
                    list.add("从相册选择");
                    list.add("拍照");
                    DialogBuilder.getInstance().showListDialog(this, list, new PhotoChoiceListener(this));
                }
                break;
            case R.id.ll_course_password:
                if (course != null) {
                    // A fresh dialog is made per click, prefilled with the current password. The
                    // field keeps it so the refresh event can dismiss it once the saved password
                    // comes back.
                    passwordDialog = new PasswordDialog(this);
                    passwordDialog.setPassword(course.course_password);
                    passwordDialog.setOnPasswordChangeListener(new PasswordChangeListener(this));
                    passwordDialog.show();
                }

                break;
        }

    }

    /**
     * Creates the time dialog on the first time-row click and reuses it afterwards, with one
     * listener bound to this activity.
     */
    private void initTimeDialog() {
        if (timeDialog == null) {
            timeDialog = new TimeDialog(this);
            timeDialog.setOnTimeSelectListener(new TimeSelectListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Once a start time has been chosen, leaving is blocked until that time is in the future:
        // a startTime at or before now shows the toast and stays. Otherwise, and whenever no time
        // was chosen, the current course is posted under "course_edit" before normal back
        // handling.
        if (startTimeSet == true) {
            if (startTime <= System.currentTimeMillis()) {
                ToastUtil.showToast(CourseEditActivity.this, "请选择正确时间");
            } else {
                EventBus.getDefault().post(new EventEntity("course_edit", course));
                super.onBackPressed();
            }
        } else {
            EventBus.getDefault().post(new EventEntity("course_edit", course));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life so onEventMainThread receives update results.
        // onDestroy unregisters to match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //UI层的数据更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        // Each refresh event changes one field, because the else-if chain takes the first
        // non-empty of title, start time, cover URL and password. For example, an entity carrying
        // both a title and a password updates only the title. update_time is copied in every case,
        // and course must already be loaded because its fields are written directly.
        if ("COURSE_REFRESH_UI".equals(eventEntity.key)) {//课程页的统一刷新的Key
            CourseDetailsEntity entity = (CourseDetailsEntity) eventEntity.value;
            if (entity != null) {
                course.update_time = entity.update_time;
                if (!TextUtils.isEmpty(entity.course_title)) {
                    course.course_title = entity.course_title;
                    titleText.setText(entity.course_title);
                } else if (!TextUtils.isEmpty(entity.start_time)) {
                    course.start_time = entity.start_time;
                    // start_time holds epoch milliseconds as a string and is parsed before
                    // formatting.
                    timeText.setText(DateTimeUtils.format(Long.valueOf(entity.start_time), "yyyy年MM月dd日  HH:mm"));
                } else if (!TextUtils.isEmpty(entity.course_url)) {
                    course.course_url = entity.course_url;
                    ImageLoader.load(this, entity.course_url, coverImage);
                } else if (!TextUtils.isEmpty(entity.course_password)) {
                    passwordText.setText(entity.course_password);
                    course.course_password = entity.course_password;
                    passwordDialog.dismiss();
                }
            }
        } else if ("course_remark".equals(eventEntity.key)) {
            // The remark is stored as given, but a blank or whitespace-only remark shows the
            // placeholder text instead.
            CourseDetailsEntity entity = (CourseDetailsEntity) eventEntity.value;
            if (entity != null) {
                course.update_time = entity.update_time;
                course.course_remark = entity.course_remark;
                if (!TextUtils.isEmpty(entity.course_remark.trim())) {
                    remarkText.setText(entity.course_remark);
                } else {
                    //简介为空的时候 显示提示
                    remarkText.setText("请完善课程简介(选填)");
                }
            }
        }
    }

    /**
     * 拍照、相册选取图片及裁剪回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 100 for the album picker, 101 for the camera and 102 for the crop, the
        // code passed to ImageCropper in processPhoto. Other codes and non-OK results do nothing.
        switch (requestCode) {
            case 100:  //相册选取图片成功回调
                if (resultCode == RESULT_OK) {
                    // Only the first selected path is used, and an empty list is ignored.
                    List<String> resultList = data.getStringArrayListExtra("select_result");
                    if (resultList.size() > 0) {
                        File file = new File(resultList.get(0));
                        processPhoto(file);
                    }
                }
                break;
            case 101: //拍照回调
                if (resultCode == RESULT_OK) {
                    processPhoto(tempFile);
                }
                break;
            case 102: //裁剪回调
                if (resultCode == RESULT_OK) {
                    String imagePath = FileUtil.getPath(this, cropUri);
                    uploadCover(imagePath);
                }
                break;
        }
    }

    //处理图片,足够大的先裁剪再上传
    private void processPhoto(File file) {

        // Missing files and images whose size can't be read are dropped. An image under 500 pixels
        // on either side, such as 800x400, is uploaded directly, while a larger one such as
        // 1000x800 is cropped first.
        if (file.exists()) {
            ImageInfoUtil.ImageInfo imageInfo = ImageInfoUtil.getImageInfo(file.getAbsolutePath());
            if (imageInfo != null) {
                //如果小于500*500则不能用来裁剪，直接上传
                if (imageInfo.width < 500 || imageInfo.height < 500) {
                    uploadCover(file.getAbsolutePath());
                } else {
                    Uri sourceUri = Uri.fromFile(file);
                    //设置裁剪的输出地址
                    String fileName = FileUtil.getExtension(file.getAbsolutePath());
                    // The crop target goes in the cache directory, named by the current
                    // milliseconds and keeping the source file's extension.
                    String cropPath = StorageUtil.getCacheDir() + File.separator + System.currentTimeMillis() + "." + fileName;
                    cropUri = Uri.fromFile(new File(cropPath));
                    ImageCropper.crop(this, sourceUri, cropUri, false, 2, 1, 102);
                }
            }
        }

    }

    private void uploadCover(String imagePath) {

        // Nothing is sent if the path doesn't exist. The chain starts from the upload token
        // request, is given a CoverUploadTask for this path and the shared scheduler transform,
        // and reports to an UploadCallback bound to this activity.
        if (new File(imagePath).exists()) {
            ApiClient.getInstance().getUploadToken().d(new CoverUploadTask(this, imagePath)).a(scheduler.applySchedulers()).a(new UploadCallback(this));
        }
    }

    @Override
    public void showCourseDetails(CourseDetailsEntity courseDetailsEntity) {

        // Null input leaves the screen and course unchanged. course is assigned last, after every
        // view is filled, and from then on the handlers can use it.
        if (courseDetailsEntity != null) {
            //数据填充
            titleText.setText(courseDetailsEntity.course_title);
            timeText.setText(DateTimeUtils.format(Long.valueOf(courseDetailsEntity.start_time), "yyyy年MM月dd日 HH:mm"));
            if (!TextUtils.isEmpty(courseDetailsEntity.course_remark)) {
                remarkText.setText(courseDetailsEntity.course_remark);
            }

            //三种类型的课程显示不同类型的文字
            if ("2".equals(courseDetailsEntity.course_type)) {
                typeText.setText(getString(R.string.course_cost));
                passwordLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else if ("0".equals(courseDetailsEntity.course_type)) {
                typeText.setText(getString(R.string.course_public));
                passwordLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                typeText.setText(getString(R.string.course_private));
                divider.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                passwordText.setText(courseDetailsEntity.course_password);
            }
            //封面图填充
            ImageLoader.load(this, courseDetailsEntity.course_url, coverImage);

            course = courseDetailsEntity;
        }
    }

    //直播中
    private boolean isCourseLiving() {
        return "4".endsWith(course.status);
    }

    //已结束
    private boolean isCourseEnded() {
        // Status "2" marks an ended course.
        return "2".equals(course.status);
    }

    //即将开始(30分钟内开始)
    private boolean isCourseStartingSoon() {
        // start_time is in epoch milliseconds, and the result is true only when the start lies
        // ahead of now by at most 1,800,000 ms (30 minutes). A start 10 minutes away gives 600000,
        // so true; a start already passed gives a negative difference, so false.
        return Long.valueOf(course.start_time) - System.currentTimeMillis() > 0&&Long.valueOf(course.start_time) - System.currentTimeMillis() <= 1800000L;
    }
}
