/*
 * Shows a live room's settings and lets the owner change its avatar and open editors for the other
 * fields. The presenter is built from the room id in the launching intent, and it delivers the
 * room details to showLiveRoomDetail, which caches them in liveRoomDetail. An avatar change runs
 * through the album or camera, then onActivityResult, then handleSelectedImage, which may crop
 * first, and ends in uploadCover, which uploads the file and then asks the presenter to save the
 * returned url. Title and remark edits happen in other screens, and their results come back as
 * EventBus events that patch the cached details. Pressing back posts the cached details.
 */
package com.dralevo.live.ui.liveroomedit;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogHelper;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.LiveRoomDetailEntity;
import com.dralevo.live.multi_image_selector.MultiImageSelector;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.ui.shop.relate.RelateServiceNumberActivity;
import com.dralevo.live.util.BrowserUtil;
import com.dralevo.live.util.DataProvider;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageUtil;
import com.dralevo.live.util.StorageUtil;
import com.dralevo.live.util.upload.UploadManager;

import io.bugtags.ui.view.rounded.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most actions need liveRoomDetail, which stays null until the presenter first calls
 * showLiveRoomDetail.
 */
public class LiveRoomEditActivity extends BaseActivity implements View.OnClickListener, LiveRoomContract.LiveRoomDetailView {

    private LinearLayout avatarLayout;
    private LinearLayout titleLayout;
    private LinearLayout remarkLayout;
    private LinearLayout qrcodeLayout;
    private LinearLayout courseLinkLayout;
    private LinearLayout oaQrcodeLayout;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView remarkView;
    private TextView linkView;

    /**
     * Read from the intent in createPresenter; it is passed to the presenter and to every editor
     * this screen opens.
     */
    private String liveRoomId;

    /**
     * Holds the latest room state, including update_time, which is sent with each update request
     * and refreshed from every event.
     */
    private LiveRoomDetailEntity liveRoomDetail;

    private LiveRoomPresenter presenter;

    /**
     * Destination of the crop started in handleSelectedImage; request 102 reads the cropped image
     * from here.
     */
    private Uri croppedUri;

    /**
     * Camera output target for request 101; it is reused as the image source when that result
     * returns.
     */
    File coverFile;

    /**
     * This layout is separate from qrcodeLayout; initData hides it and nothing here makes it
     * visible again.
     */
    private LinearLayout qrCodeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveroom_edit;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The id must be read before the presenter is built, because the presenter takes it in its
        // constructor.
        liveRoomId = getIntent().getStringExtra("params_liveroom_id");
        presenter = new LiveRoomPresenter(liveRoomId, LiveRoomEditActivity.this, DataProvider.getUserId(), DataProvider.getToken());
        return presenter;
    }

    @Override
    protected void initView() {
        avatarLayout = (LinearLayout) findView(R.id.ll_live_avatar);
        titleLayout = (LinearLayout) findView(R.id.ll_live_title);
        remarkLayout = (LinearLayout) findView(R.id.ll_live_remark);
        qrcodeLayout = (LinearLayout) findView(R.id.ll_live_qrcode);
        courseLinkLayout = (LinearLayout) findView(R.id.ll_course_link);
        oaQrcodeLayout = (LinearLayout) findView(R.id.ll_oa_qrcode);
        avatarView = (CircleImageView) findView(R.id.civ_avatar);
        nameView = (TextView) findView(R.id.tv_live_name);
        remarkView = (TextView) findView(R.id.tv_live_remark);
        linkView = (TextView) findView(R.id.tv_live_link);

        qrCodeLayout = (LinearLayout) findView(R.id.ll_qr_code);
    }

    @Override
    protected void initData() {
        qrCodeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        avatarLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        courseLinkLayout.setOnClickListener(this);
        oaQrcodeLayout.setOnClickListener(this);
    }

    @Override
    public void showLiveRoomDetail(LiveRoomDetailEntity entity) {
        // Cached so that later clicks, events and the back press can read and patch it.
        this.liveRoomDetail = entity;

        ImageLoader.displayCircle(LiveRoomEditActivity.this, entity.avatar_address, avatarView);
        nameView.setText(entity.room_name);

        // An empty remark shows the prompt text instead of a blank row.
        if (!TextUtils.isEmpty(entity.room_remark)) {
            remarkView.setText(entity.room_remark);
        } else {
            remarkView.setText("完善直播间简介");
        }
        linkView.setText(entity.room_address);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_live_avatar:
                // Nothing is offered until details have loaded; the upload path reads
                // liveRoomDetail.update_time.
                if (liveRoomDetail != null) {
                    List<String> list = new ArrayList<>();
                    list.add("手机相册");
                    list.add("拍一张图片");
                    // item 0 picks from the album, item 1 takes a photo
                    DialogHelper.getInstance().showList(LiveRoomEditActivity.this, list, position -> {
                        if (position == 0) {
                            // Request 100 lets the album selector return at most one path.
                            MultiImageSelector.create().count(1).start(LiveRoomEditActivity.this, 100);
                        } else {
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its full image to this fixed cache file, so each
                            // new capture overwrites the previous one.
                            coverFile = new File(StorageUtil.getCacheDir(), "coverImage.jpg");
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(coverFile));
                            startActivityForResult(captureIntent, 101);
                        }
                    });
                }
                break;
            case R.id.ll_live_title:
                // The title and remark editors receive the cached details; their results come back
                // through onEventMainThread.
                BrowserUtil.openTitleEditor(LiveRoomEditActivity.this, liveRoomId, liveRoomDetail);
                break;
            case R.id.ll_live_remark:
                BrowserUtil.openRemarkEditor(LiveRoomEditActivity.this, liveRoomId, liveRoomDetail);
                break;
            case R.id.ll_live_qrcode:
                BrowserUtil.openQrCode(LiveRoomEditActivity.this, "type_qrcode", liveRoomId);
                break;
            case R.id.ll_course_link:
                if (liveRoomDetail != null) {
                    // Copies the room address, which is the same text shown in linkView.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(liveRoomDetail.room_address);
                    Toast.makeText(LiveRoomEditActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_oa_qrcode:
                Intent intent = new Intent(LiveRoomEditActivity.this, RelateServiceNumberActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate and unregistration in onDestroy keep events flowing only while
        // this screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // Each event refreshes update_time so the next update request sends the newest value.
        if ("liveroom_refresh_ui".equals(event.key)) {
            LiveRoomDetailEntity entity = (LiveRoomDetailEntity) event.value;
            if (entity != null) {
                liveRoomDetail.update_time = entity.update_time;
                // A non-empty avatar wins: an event that carries both an avatar and a name updates
                // only the avatar.
                if (!TextUtils.isEmpty(entity.avatar_address)) {
                    liveRoomDetail.avatar_address = entity.avatar_address;
                    ImageLoader.displayCircle(LiveRoomEditActivity.this, entity.avatar_address, avatarView);
                } else if (!TextUtils.isEmpty(entity.room_name)) {
                    liveRoomDetail.room_name = entity.room_name;
                    nameView.setText(entity.room_name);
                }
            }
        } else if ("liveroom_remark".equals(event.key)) {
            LiveRoomDetailEntity entity = (LiveRoomDetailEntity) event.value;
            if (entity != null) {
                liveRoomDetail.update_time = entity.update_time;
                liveRoomDetail.room_remark = entity.room_remark;

                if (!TextUtils.isEmpty(entity.room_remark)) {
                    remarkView.setText(entity.room_remark);
                    remarkView.setTextColor(ContextCompat.getColor(LiveRoomEditActivity.this, R.color.colorAccent));
                } else {
                    remarkView.setText("完善直播间简介");
                    remarkView.setTextColor(ContextCompat.getColor(LiveRoomEditActivity.this, R.color.text_tip));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the album pick, 101 the camera capture and 102 the crop; 100 and 101 both go
        // through handleSelectedImage.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    List<String> list = data.getStringArrayListExtra("select_result");
                    // Only the first selected path is used, which matches the count of one
                    // requested from the selector.
                    if (list.size() > 0) {
                        File ff = new File(list.get(0));
                        handleSelectedImage(ff);

                    }
                }
                break;
            case 101: {
                if (resultCode == RESULT_OK) {
                    handleSelectedImage(coverFile);
                }
            }
            break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The crop result is a content Uri that must be turned back into a file path
                    // for uploadCover.
                    String path = FileUtil.getPathFromUri(LiveRoomEditActivity.this, croppedUri);
                    uploadCover(path);
                }
                break;
        }
    }

    /**
     * Images of at least 500 pixels on both sides are cropped to 1:1 first, so for example 800x600
     * goes to the cropper and 400x900 is uploaded as it is. A missing file or unreadable size
     * leads to nothing.
     */
    private void handleSelectedImage(File ff) {
        if (ff.exists()) {

            ImageUtil.ImageSize imageSize = ImageUtil.getImageSize(ff.getAbsolutePath());
            if (imageSize != null) {
                if (imageSize.width >= 500 && imageSize.height >= 500) {
                    Uri srcUri = Uri.fromFile(ff);
                    String extension = FileUtil.getExtension(ff.getAbsolutePath());
                    String temp = StorageUtil.getCacheDir();
                    // The timestamped name keeps each crop output separate, and the source
                    // extension is kept, so a.png becomes a .png output.
                    String destPath = temp + File.separator + System.currentTimeMillis() + "." + extension;
                    croppedUri = Uri.fromFile(new File(destPath));
                    ImageCropper.crop(LiveRoomEditActivity.this, srcUri, croppedUri, false, 1, 1, 102);
                } else {
                    uploadCover(ff.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The upload service is prepared on the io scheduler, and its boolean result is mapped to the
     * path when true or to null when false. Callbacks run on the main thread, and the actual
     * upload starts in onNext.
     */
    private void uploadCover(final String path) {
        File file = new File(path);
        if (file.exists()) {
            UploadManager.getInstance().getService()
                    .map(result -> !result ? null : path)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(LiveRoomEditActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(String filePath) {
                            UploadManager.getInstance().upload(new File(filePath), new UploadManager.UploadListener() {
                                @Override
                                public void onProgress(int index, double percent) {
                                    Log.d(TAG, "上传封面进度: " + percent);
                                }

                                @Override
                                public void onFailure(int index) {
                                    Toast.makeText(LiveRoomEditActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(int index, String url) {
                                    Log.d(TAG, "上传封面成功");
                                    // Only the avatar url is sent; the null arguments leave the
                                    // other fields out, and update_time comes from the cached
                                    // details.
                                    presenter.updateLiveRoom(liveRoomId, url, null, null, liveRoomDetail.update_time);
                                }
                            });

                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Posted before finishing, so the screen that opened this one receives the edited details.
        EventBus.getDefault().post(new EventEntity("liveroom_edit", liveRoomDetail));
        super.onBackPressed();
    }
}
