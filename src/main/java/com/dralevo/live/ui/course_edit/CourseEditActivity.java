/*
 * Edits an existing course whose id arrives in the "course_id" intent extra. createPresenter
 * builds a CourseEditPresenter and shows a progress indicator, initData starts it, and the
 * presenter reports back through onCourseDetailLoaded, which fills the screen and stores
 * courseDetails; until then most click handlers return without acting. Start time, password and
 * cover edits go through presenter.editCourse with the last known update_time. EventBus events
 * keyed "COURSE_REFRESH_UI" or "course_remark" copy the changed fields and the new update_time
 * back into courseDetails and the views. Cover changes pass through camera or gallery, optional
 * cropping and an upload before the edit request, and leaving the screen posts the current details
 * under "course_edit".
 */
package com.dralevo.live.ui.course_edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.DateTimePickerDialog;
import com.dralevo.live.dialog.PasswordDialog;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.modify.CourseIntroEditActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.util.upload.UploadEngine;

import io.reactivex.Observable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程编辑界面
 */
public class CourseEditActivity extends BaseActivity implements View.OnClickListener, CourseEditContract.EditView {

    private static final String PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
    private LinearLayout titleLayout;
    private LinearLayout timeLayout;
    private LinearLayout remarkLayout;
    private LinearLayout passwordLayout;

    private ImageView coverImage;
    private TextView titleText;
    private TextView timeText;
    private TextView remarkText;
    private TextView typeText;
    private TextView passwordText;

    private TextView deleteText;
    private View divider;

    private LinearLayout coverLayout;

    private DateTimePickerDialog timePicker;
    /**
     * Set as soon as the picker reports a date, even if parsing it then fails; onBackPressed
     * combines it with selectedTimeMillis to block leaving with a start time that is not in the
     * future.
     */
    private boolean timeChanged;
    private CourseEditContract.EditPresenter presenter;
    private SchedulerProvider schedulers;
    private SimpleDateFormat dateFormat;
    private long selectedTimeMillis;

    /**
     * Target file of the latest camera capture; it is saved in onSaveInstanceState and restored in
     * onCreate so the result for request 101 can still find it after the activity is recreated.
     */
    private File photoFile;
    /**
     * Output location of the current crop, read back when request 102 returns.
     */
    private Uri coverCropUri;

    private String courseId;
    /**
     * Null until onCourseDetailLoaded runs; when stored, its course_id is overwritten with this
     * screen's courseId.
     */
    private CourseDetailsEntity courseDetails;
    /**
     * Kept in a field so that the refresh event for a changed password can dismiss it.
     */
    private PasswordDialog passwordDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_edit;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // The id is read here because the presenter takes it as a constructor argument.
        courseId = getIntent().getStringExtra("course_id");

        showProgress(getString(R.string.rv_loading), false);

        presenter = new CourseEditPresenter(courseId, this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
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

        divider = findView(R.id.divider);

        coverLayout = (LinearLayout) findView(R.id.ll_cover);

        deleteText = (TextView) findView(R.id.tv_course_delete);

    }

    @Override
    protected void initData() {

        // The scheduler and date format are set up before presenter.start(), since the upload and
        // time picker callbacks use them.
        schedulers = ServiceProvider.getHttpHelper();
        dateFormat = new SimpleDateFormat(getString(R.string.year_time_format), Locale.getDefault());
        presenter.start();
    }

    @Override
    protected void initListener() {

        timeLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        coverLayout.setOnClickListener(this);

        deleteText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_course_title:
                // Title editing is launched even while courseDetails is still null; the title
                // screen receives whatever is stored.
                ActivityLauncher.startCourseTitle(this, courseDetails, courseId);
                break;
            case R.id.ll_course_time:
                if (courseDetails == null) return;

                // Start time edits are refused in this order: ended status ("2"), live status
                // ("4"), then less than 30 minutes before the start. The picker opens only when
                // none of these applies.
                if (isCourseEnded()) {
                    showToastRes(R.string.course_end_text);
                    return;
                }
                if (isCourseLiving()) {
                    showToastRes(R.string.course_living_text);
                    return;
                }
                if (isCourseNearlyStart()) {
                    showToastRes(R.string.course_nearly_text);
                    return;
                }

                // showTimePicker creates the dialog and its listener only on first use, so later
                // opens reuse the same instance.
                showTimePicker();
                timePicker.show();
                break;
            case R.id.ll_course_remark:
                // As in the other branches, courseDetails must be loaded first.
                if (courseDetails == null) return;
                Intent intent = new Intent(this, CourseIntroEditActivity.class);
                intent.putExtra("course_remark", courseDetails.course_info.course_remark);
                intent.putExtra("COURSE_LIST_UPDATE", courseDetails.course_info.update_time);
                intent.putExtra("course_id", courseId);
                startActivity(intent);
                break;
            case R.id.ll_cover:
            case R.id.iv_course_cover:
                if (courseDetails == null) return;
                List<String> menus = new ArrayList<>();
                menus.add(getString(R.string.take_photo));
                menus.add(getString(R.string.choose_from_album));
                DialogFactory.getInstance().showMenuDialog(this, menus, which -> {
                    // Index 1 is the second menu entry, the album, which opens the selector for
                    // one image under request 100. Any other index takes a photo into a new
                    // timestamped file in the images dir under request 101.
                    if (which == 1) {
                        ImageSelector.create().count(1).start(CourseEditActivity.this, 100);
                    } else {
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String photoName = System.currentTimeMillis() + ".jpg";
                        photoFile = new File(StorageUtils.getImagesDir(), photoName);
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(takePhotoIntent, 101);
                    }
                });
                break;
            case R.id.ll_course_password:
                if (courseDetails == null) return;
                passwordDialog = new PasswordDialog(this);
                passwordDialog.setCurrentPassword(courseDetails.course_info.course_password);
                passwordDialog.setOnPasswordListener(newPassword -> {
                    // A new password equal to the stored one is rejected with a toast and sends no
                    // request; otherwise editCourse is called with only the password argument
                    // filled.
                    if (courseDetails.course_info.course_password.equals(newPassword)) {
                        showToast(getString(R.string.course_password_not_same));
                        return;
                    }
                    presenter.editCourse(courseId, null, 0, null, null, newPassword, null, courseDetails.course_info.update_time);

                });
                passwordDialog.show();
                break;
            case R.id.tv_course_delete:
                // The course is ended only on the positive button; the progress shown here covers
                // the endCourse request, whose success arrives in onCourseEnded.
                DialogFactory.getInstance().showActionDialogWithCallback(CourseEditActivity.this, "", getString(R.string.end_live_notice), getString(R.string.cancel), getString(R.string.sure), which -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        showProgress(getString(R.string.requesting), false);

                        presenter.endCourse(courseId);
                    }
                });
                break;
        }
    }

    private void showTimePicker() {

        if (timePicker == null) {
            timePicker = new DateTimePickerDialog(this);
            timePicker.setOnDateSelectedListener((year, month, day, hour, minute) -> {
                try {
                    timeChanged = true;
                    // The date parts are joined with the localized year, month and day strings so
                    // that dateFormat, built from the same year_time_format resource, can parse
                    // them. A parse failure only prints the stack trace and sends no edit.
                    String input = year + getString(R.string.Year) + month + getString(R.string.Month) + day + getString(R.string.Day) + "  " + hour + ":" + minute;
                    selectedTimeMillis = dateFormat.parse(input).getTime();

                    // Only the start time argument is set, carrying the parsed epoch milliseconds.
                    presenter.editCourse(courseId, null, selectedTimeMillis, null, null, null, null, courseDetails.course_info.update_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving is blocked while a picked start time is not in the future, for example a time
        // one minute ago. Otherwise the current details, if loaded, are posted under "course_edit"
        // before the normal back handling.
        if (timeChanged && selectedTimeMillis <= System.currentTimeMillis()) {
            ToastUtil.showToast(this, R.string.choose_correct_time);
        } else {
            if (courseDetails != null) {
                EventBus.getDefault().post(new EventEntity("course_edit", courseDetails));
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String savedPhoto = savedInstanceState == null ? null : savedInstanceState.getString("photo_file");
        if (savedPhoto != null) {
            photoFile = new File(savedPhoto);
        }

        // Registration here pairs with unregister in onDestroy, so onEventMainThread receives
        // events only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {

        // Only the first non-empty field is applied, checked in the order title, start time
        // (non-zero), image, password; an event carrying both a title and an image updates just
        // the title. update_time is copied in every case.
        if ("COURSE_REFRESH_UI".equals(event.key)) {
            CourseDetailsEntity result2 = (CourseDetailsEntity) event.value;
            if (result2 == null) return;
            courseDetails.course_info.update_time = result2.course_info.update_time;
            if (!TextUtils.isEmpty(result2.course_info.course_title)) {
                courseDetails.course_info.course_title = result2.course_info.course_title;//设置修改后的标题
                titleText.setText(result2.course_info.course_title);
            } else if (result2.course_info.live_start_time != 0) {

                courseDetails.course_info.live_start_time = result2.course_info.live_start_time;
                timeText.setText(TimeUtils.formatTime(result2.course_info.live_start_time, getString(R.string.year_time_format)));
            } else if (!TextUtils.isEmpty(result2.course_info.course_image)) {
                courseDetails.course_info.course_image = result2.course_info.course_image;
                ImageLoader.loadImage(CourseEditActivity.this, result2.course_info.course_image, coverImage);
            } else if (!TextUtils.isEmpty(result2.course_info.course_password)) {
                passwordText.setText(result2.course_info.course_password);
                courseDetails.course_info.course_password = result2.course_info.course_password;

                // The password dialog is dismissed only when the refresh carries a password.
                passwordDialog.dismiss();
            }
        } else if ("course_remark".equals(event.key)) {
            CourseDetailsEntity result2 = (CourseDetailsEntity) event.value;
            if (result2 == null) return;
            courseDetails.course_info.update_time = result2.course_info.update_time;
            courseDetails.course_info.course_remark = result2.course_info.course_remark;

            // The remark is trimmed before the emptiness check, so a remark of only spaces shows
            // the empty placeholder; any other remark clears the label.
            if (!TextUtils.isEmpty(result2.course_info.course_remark.trim())) {
                remarkText.setText("");
            } else {
                remarkText.setText(R.string.course_remark_empty);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request 100 is the image selector, 101 the camera and 102 the cropper; results other
            // than RESULT_OK are ignored.
            case 100:
                if (resultCode == RESULT_OK) {
                    // Only the first selected path is used.
                    List<String> temp = data.getStringArrayListExtra("select_result");
                    if (temp.size() > 0) {
                        File file = new File(temp.get(0));
                        handleCoverFile(file);
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    handleCoverFile(photoFile);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The crop output Uri is resolved back to a file path before uploading.
                    uploadCover(FileUtil.getPathFromUri(CourseEditActivity.this, coverCropUri));
                }
                break;
        }
    }

    private void handleCoverFile(File file) {

        // A missing file, or an image whose size cannot be decoded, is dropped without feedback.
        if (file.exists()) {
            ImageSizeUtils.ImageSize size = ImageSizeUtils.decodeImageSize(file.getAbsolutePath());
            if (size != null) {
                // 小图直接上传，大图先裁剪
                if (size.width < 500 || size.height < 500) {
                    uploadCover(file.getAbsolutePath());
                } else {
                    Uri sourceUri = Uri.fromFile(file);

                    String extension = FileUtil.getFileExtension(file.getAbsolutePath());

                    String fileName = StorageUtils.getImagesDir() + File.separator + System.currentTimeMillis() + "." + extension;
                    coverCropUri = Uri.fromFile(new File(fileName));
                    ImageCropper.startCrop(CourseEditActivity.this, sourceUri, coverCropUri, false, 2, 1, 102);
                }
            }
        }
    }

    private void uploadCover(String imagePath) {


        // A path whose file no longer exists is ignored.
        if (new File(imagePath).exists()) {

            // The token request runs before the upload; a false result maps the path to null, and
            // the empty check below then skips the upload.
            Observable.just(imagePath).flatMap(filePath -> UploadEngine.getInstance().requestImageToken().map(aBoolean -> {
                if (!aBoolean) {
                    return null;
                }
                return filePath;
            })).observeOn(schedulers.mainThreadScheduler()).subscribe(filePath -> {

                if (!TextUtils.isEmpty(filePath)) {
                    UploadEngine.getInstance().uploadImage(new File(filePath), new UploadEngine.PageCallback() {
                        @Override public void onProgress(int number, double ratio) {
                            Log.d(tag, "上传封面进度: " + ratio);
                        }

                        @Override public void onSkip(int number) {
                            Log.d(tag, "上传封面失败");
                        }

                        @Override public void onSuccess(int number, String path) {
                            Log.d(tag, "上传封面成功");
                            // The uploaded path goes into the image argument together with the
                            // current update_time; onProgress and onSkip only log.
                            presenter.editCourse(courseId, null, 0, null, path, null, null, courseDetails.course_info.update_time);
                        }
                    });
                }
            }, Throwable::printStackTrace);
        }
    }

    @Override
    public void onCourseDetailLoaded(CourseDetailsEntity result) {

        // A null result changes nothing, so courseDetails stays null and the guarded clicks keep
        // returning early.
        if (result != null) {

            titleText.setText(result.course_info.course_title);
            timeText.setText(TimeUtils.formatTime(result.course_info.live_start_time, getString(R.string.year_time_format)));

            if (!TextUtils.isEmpty(result.course_info.course_remark)) {
                remarkText.setText("");
            } else {
                remarkText.setText(R.string.course_remark_empty);
            }

            // Course types "2" and "0" hide the password row and its divider; any other type shows
            // the row with the stored password.
            if ("2".equals(result.course_info.course_type)) {
                typeText.setText(getString(R.string.paid_course));
                passwordLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else if ("0".equals(result.course_info.course_type)) {
                typeText.setText(getString(R.string.public_course));
                passwordLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                typeText.setText(getString(R.string.encode_course));
                divider.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                passwordText.setText(result.course_info.course_password);
            }

            ImageLoader.loadImage(CourseEditActivity.this, result.course_info.course_image, coverImage);

            // courseDetails is stored only after the views are filled, and that is the point at
            // which the guarded click handlers start acting.
            courseDetails = result;

            courseDetails.course_info.course_id = courseId;

            // The end-course text is visible only while the status is "4".
            if (isCourseLiving()) {
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCourseEnded() {
        // Setting status "2" locally makes isCourseEnded true, so later time edits are refused
        // without a reload.
        courseDetails.course_info.live_course_status = "2";
        deleteText.setVisibility(View.GONE);
    }

    private boolean isCourseEnded() {
        return "2".equals(courseDetails.course_info.live_course_status);
    }

    private boolean isCourseLiving() {
        return "4".equals(courseDetails.course_info.live_course_status);
    }

    // 距开课不足30分钟
    private boolean isCourseNearlyStart() {
        // The window is (0, 1,800,000] milliseconds before live_start_time. A start 10 minutes
        // away gives 600,000 and counts; one 40 minutes away gives 2,400,000 and does not; a start
        // already passed gives a negative value and does not.
        return (courseDetails.course_info.live_start_time - System.currentTimeMillis()) > 0
                && (courseDetails.course_info.live_start_time - System.currentTimeMillis()) <= 30 * 60 * 1000;
    }
}
