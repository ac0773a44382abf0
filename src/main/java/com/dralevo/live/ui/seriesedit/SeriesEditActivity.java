/*
 * Edit screen for one series passed in through the Intent. It shows the title, plan, remark state,
 * paid or free type with its price, the cover and a shelf switch, and sends each field to its own
 * editor. Title and remark are edited in separate activities, and their results return as EventBus
 * events, filtered by series_id, that update both seriesInfo and the matching view. A new cover
 * comes from the camera or the gallery, may pass through a crop, is uploaded with UploadEngine and
 * then goes to presenter.updateCover. An "edit_series_img" event for this series closes the
 * progress dialog and reloads the cover.
 */
package com.dralevo.live.ui.seriesedit;

import android.app.Activity;
import android.content.Context;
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

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.util.upload.UploadEngine;
import com.dralevo.live.view.SwitchButton;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeriesEditActivity extends BaseActivity implements View.OnClickListener, SeriesEditContract.EditView {

    private static final String photoFileName = System.currentTimeMillis() + ".jpg";
    private LinearLayout titleLayout;
    private ImageView coverImage;
    private TextView titleText;
    private TextView planText;
    private TextView remarkText;
    private TextView typeText;
    private TextView payAmountText;
    /**
     * Deserialized from the Intent. The event handlers write edits into it, so later launches of
     * the title or remark editor start from the current values.
     */
    SeriesDetailInfo seriesInfo;
    private SwitchButton shelfSwitch;
    /**
     * Target file for the camera capture. Its path is saved in the instance state so that request
     * 101 can still find it if the activity is rebuilt while the camera is open.
     */
    private File photoFile;
    /**
     * Crop output location. It is set in handleSelectedImage and read when request 102 returns.
     */
    private Uri cropUri;

    SeriesEditContract.EditPresenter presenter;
    private LinearLayout coverLayout;
    private SchedulerProvider scheduler;
    private View payAmountDivider;
    private LinearLayout payAmountLayout;
    private LinearLayout remarkLayout;

    /**
     * The extra key here must match the key read in createPresenter.
     */
    public static void launch(Context context, SeriesDetailInfo seriesInfo) {
        Intent intent = new Intent(context, SeriesEditActivity.class);
        intent.putExtra("eries_detail_entity", seriesInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_series_edit;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // If the extra is missing, seriesInfo is null and the series_id access throws
        // NullPointerException.
        seriesInfo = (SeriesDetailInfo) getIntent().getSerializableExtra("eries_detail_entity");
        presenter = new SeriesEditPresenter(this, seriesInfo.series_id, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        titleLayout = (LinearLayout) findView(R.id.ll_course_title);
        remarkLayout = (LinearLayout) findView(R.id.ll_course_remark);
        coverImage = (ImageView) findView(R.id.iv_course_cover);
        titleText = (TextView) findView(R.id.tv_course_title);
        planText = (TextView) findView(R.id.tv_course_plan);
        remarkText = (TextView) findView(R.id.tv_course_remark);
        typeText = (TextView) findView(R.id.tv_course_type);
        payAmountText = (TextView) findView(R.id.tv_pay_amount);

        coverLayout = (LinearLayout) findView(R.id.ll_cover);
        shelfSwitch = (SwitchButton) findView(R.id.sbtn_shangjia);

        payAmountDivider = findView(R.id.view_pay_amount_divider);
        payAmountLayout = (LinearLayout) findView(R.id.ll_pay_amount);
    }

    @Override
    protected void initData() {
        // uploadCover observes on this scheduler, so it must be set before any upload starts.
        scheduler = ServiceProvider.getHttpHelper();
        showSeriesInfo();
    }

    @Override
    protected void initListener() {
        remarkLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        coverLayout.setOnClickListener(this);

        // Switching on sends "1" to the presenter and switching off sends "2", the same values
        // that setShelfState reads back.
        shelfSwitch.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                presenter.updateUpdown("1");
            }

            @Override
            public void toggleToOff(View view) {
                presenter.updateUpdown("2");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cover:
            case R.id.iv_course_cover: {
                List<String> items = new ArrayList<>();
                items.add(getString(R.string.take_photo));
                items.add(getString(R.string.choose_from_album));
                // Index 0 is the first menu item (take photo) and starts the camera with request
                // code 101. Any other index opens the image selector, limited to one image, with
                // request code 100.
                DialogFactory.getInstance().showMenuDialog(this, items, index -> {
                    if (index == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Each capture gets a fresh timestamped name, so every photo is written to
                        // its own file in the images directory.
                        String photoFileName = System.currentTimeMillis() + ".jpg";
                        photoFile = new File(StorageUtils.getImagesDir(), photoFileName);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        startActivityForResult(intent, 101);
                    } else {
                        ImageSelector.create().count(1).start(this, 100);
                    }
                });
                break;
            }
            case R.id.ll_course_remark: {
                Intent intent = new Intent(this, SeriesIntroEditActivity.class);
                // The remark extra is sent only when a remark exists; the series_id extra is
                // always sent.
                if (!TextUtils.isEmpty(seriesInfo.series_remark)) {
                    intent.putExtra("course_remark", seriesInfo.series_remark);
                }
                intent.putExtra("series_id", seriesInfo.series_id);
                startActivity(intent);
                break;
            }
            case R.id.ll_course_title:
                SeriesEditTitleActivity.launch(this, seriesInfo);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String photoPath = savedInstanceState.getString("photo_file");
        if (photoPath != null) {
            photoFile = new File(photoPath);
        }
    }

    /**
     * Does nothing when seriesInfo is null. A series_type other than "1" or "0" leaves the type
     * text and the price rows as the layout defines them.
     */
    private void showSeriesInfo() {
        if (null != seriesInfo) {
            titleText.setText(seriesInfo.series_title);
            planText.setText(String.format("%s", seriesInfo.update_plan));
            if (!TextUtils.isEmpty(seriesInfo.series_remark)) {
                // When a remark exists the label is blanked; when there is none, the label shows
                // the prompt to complete the remark.
                remarkText.setText("");
            } else {
                remarkText.setText(R.string.complete_series_remark);
            }
            if ("1".equals(seriesInfo.series_type)) {
                typeText.setText(R.string.paid);
                // series_price is parsed with Float.valueOf, so "19.9" shows as ¥19.90. A
                // non-numeric price throws NumberFormatException, and a null price throws
                // NullPointerException.
                payAmountText.setText(String.format("\u00a5%.2f", Float.valueOf(seriesInfo.series_price)));
                payAmountDivider.setVisibility(View.VISIBLE);
                payAmountLayout.setVisibility(View.VISIBLE);
            } else if ("0".equals(seriesInfo.series_type)) {
                typeText.setText(R.string.free);
                payAmountDivider.setVisibility(View.GONE);
                payAmountLayout.setVisibility(View.GONE);
            }
            ImageLoader.loadImage(this, seriesInfo.series_img, coverImage);
            setShelfState(seriesInfo.updown);
        }
    }

    /**
     * Each branch compares series_id, so events for other series are ignored. The value is cast to
     * SeriesDetailInfo, so any event posted with these keys must carry that type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        if ("edit_series_title".equals(eventEntity.key)) {
            SeriesDetailInfo courseDetail = (SeriesDetailInfo) eventEntity.value;
            if (seriesInfo.series_id.equals(courseDetail.series_id)) {
                seriesInfo.series_title = courseDetail.series_title;
                titleText.setText(seriesInfo.series_title);
            }
        } else if ("edit_series_remark".equals(eventEntity.key)) {
            SeriesDetailInfo courseDetail = (SeriesDetailInfo) eventEntity.value;
            if (seriesInfo.series_id.equals(courseDetail.series_id)) {
                seriesInfo.series_remark = courseDetail.series_remark;
                if (TextUtils.isEmpty(seriesInfo.series_remark)) {
                    remarkText.setText(R.string.complete_series_remark);
                } else {
                    remarkText.setText("");
                }
            }
        } else if ("edit_series_img".equals(eventEntity.key)) {
            SeriesDetailInfo courseDetail = (SeriesDetailInfo) eventEntity.value;
            if (seriesInfo.series_id.equals(courseDetail.series_id)) {
                // On a successful upload, uploadCover opens a progress dialog and never dismisses
                // it, so this is where it closes.
                showToast(getString(R.string.upload_success));
                dismissProgress();
                seriesInfo.series_img = courseDetail.series_img;
                ImageLoader.loadImage(this, seriesInfo.series_img, coverImage);
            }
        } else if ("edit_series_updown".equals(eventEntity.key)) {
            SeriesDetailInfo courseDetail = (SeriesDetailInfo) eventEntity.value;
            if (seriesInfo.series_id.equals(courseDetail.series_id)) {
                seriesInfo.updown = courseDetail.updown;
                setShelfState(seriesInfo.updown);
            }
        }
    }

    /**
     * Request codes: 100 is the gallery selector, 101 the camera and 102 the crop. Results other
     * than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first path is used, matching the selector's count(1).
                    List<String> select = data.getStringArrayListExtra("select_result");
                    if (select.size() > 0) {
                        File imgFile = new File(select.get(0));
                        handleSelectedImage(imgFile);
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    handleSelectedImage(photoFile);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    uploadCover(FileUtil.getPathFromUri(this, cropUri));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Images at least 500 px wide and 500 px tall are sent to ImageCropper, which writes a new
     * timestamped file with the same extension; smaller images are uploaded as they are. For
     * example, 800×600 is cropped, while 800×400 is uploaded directly. A missing file, or a size
     * that cannot be decoded, does nothing.
     */
    private void handleSelectedImage(File imgFile) {
        if (imgFile.exists()) {
            ImageSizeUtils.ImageSize size = ImageSizeUtils.decodeImageSize(imgFile.getAbsolutePath());
            if (null != size) {
                if (size.width >= 500 && size.height >= 500) {
                    Uri srcUri = Uri.fromFile(imgFile);
                    String ext = FileUtil.getFileExtension(imgFile.getAbsolutePath());
                    String cropFile = StorageUtils.getImagesDir() + File.separator + System.currentTimeMillis() + "." + ext;
                    cropUri = Uri.fromFile(new File(cropFile));
                    ImageCropper.startCrop(SeriesEditActivity.this, srcUri, cropUri, false, 2, 1, 102);
                } else {
                    uploadCover(imgFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Does nothing if the file is missing. The path is first passed through a token request, and
     * the subscriber treats an empty result as a failure. Otherwise the file is uploaded, and the
     * returned URL goes to presenter.updateCover. Each failure path (no token, onSkip, or a stream
     * error) dismisses the progress dialog and shows upload_fail.
     */
    private void uploadCover(String cropFile) {
        File file = new File(cropFile);
        if (file.exists()) {
            showProgressMessage(getString(R.string.wait_moment));
            Observable
                    .just(cropFile)
                    // an empty result means the upload token could not be obtained
                    .flatMap((Function<String, ObservableSource<String>>) s -> UploadEngine.getInstance().requestImageToken().map(aBoolean -> {
                        if (!aBoolean) {
                            return "";
                        }
                        return s;
                    }))
                    .observeOn(scheduler.mainThreadScheduler())
                    .subscribe((Consumer<String>) result -> {
                        if (TextUtils.isEmpty(result)) {
                            dismissProgress();
                            showToast(getString(R.string.upload_fail));
                        } else {
                            UploadEngine.getInstance().uploadImage(new File(result), new UploadEngine.PageCallback() {

                                @Override
                                public void onSkip(int index) {
                                    dismissProgress();
                                    showToast(getString(R.string.upload_fail));
                                }

                                @Override
                                public void onProgress(int index, double percent) {
                                    // Progress is only logged; the progress dialog shows no
                                    // percentage.
                                    Log.d(tag, "上传封面进度: " + percent);
                                }

                                @Override
                                public void onSuccess(int index, String fileUrl) {
                                    Log.d(tag, "上传封面成功");
                                    presenter.updateCover(fileUrl);
                                }
                            });
                        }
                    }, (Consumer<Throwable>) throwable -> {
                        throwable.printStackTrace();
                        dismissProgress();
                        showToast(getString(R.string.upload_fail));
                    });
        }
    }

    @Override
    public void onSaveComplete() {

    }

    /**
     * Only "1" turns the switch on; null or any other value turns it off.
     */
    public void setShelfState(String updown) {
        if ("1".equals(updown)) {
            shelfSwitch.setOpened(true);
        } else {
            shelfSwitch.setOpened(false);
        }
    }
}
