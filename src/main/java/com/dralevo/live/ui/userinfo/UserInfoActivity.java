/*
 * Shows the user's name and avatar and lets the user change them. Values come first from the local
 * cache and are refreshed from the server on every resume. Tapping the avatar row offers the
 * gallery or the camera. The picked or captured file is cropped to a square when both sides are at
 * least 500 pixels and used as is otherwise. It is then uploaded, and the new URL is saved with
 * the cached name through the presenter. Request codes 100, 102 and 103 tie each started activity
 * to its branch in onActivityResult.
 */
package com.dralevo.live.ui.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.util.upload.UploadEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements UserInfoContract.View2 {

    @BindView(R.id.iv_user_avatar)
    ImageView mIvUserAvatar;
    @BindView(R.id.tv_nick_name)
    TextView mTvUserName;

    /**
     * Set just before the cropper is launched and read when its result arrives, so the crop output
     * path spans the two calls.
     */
    private UserInfoPresenter presenter;
    private Uri cropUri;
    /**
     * The camera output file; it is also carried across recreation through the saved instance
     * state.
     */
    private File captureFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return presenter = new UserInfoPresenter(this);
    }

    @Override
    protected void initView() {
        // Shows cached values at once; the load started in onResume replaces them with the
        // server's values.
        mTvUserName.setText(CommonDataManager.getInstance().getUserInfoCache().getShopName());
        ImageLoader.loadAvatar(this,
                CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress(),
                mIvUserAvatar);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also picks up a name that was saved on the nickname screen.
        presenter.loadUserInfo();
    }

    @OnClick({R.id.ll_avatar, R.id.ll_nick_name})
    void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_avatar) {
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.gallery_image));
            items.add(getString(R.string.capture_image));
            // Position 0 is the gallery entry and 1 the camera, matching the order in which the
            // items were added.
            DialogFactory.getInstance().showMenuDialog(this, items, pos -> {
                switch (pos) {
                    case 0:
                        // Allows a single image; the result returns with request code 100.
                        ImageSelector.create().count(1).start(UserInfoActivity.this, 100);
                        break;
                    case 1:
                        launchCamera();
                        break;
                }
            });
        } else if (id == R.id.ll_nick_name) {
            ActivityLauncher.startNickNameEdit(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a cancelled crop uploads nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 100) {
            // The selector returns its paths under "select_result"; only the first is used, since
            // the picker was limited to one image.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            if (pathList.size() > 0)
                handleSelectedFile(new File(pathList.get(0)));
        } else if (requestCode == 102) {
            // The cropper wrote its output to cropUri, which handleSelectedFile chose.
            String path = FileUtil.getPathFromUri(this, cropUri);
            uploadAvatar(path);
        } else if (requestCode == 103) {
            handleSelectedFile(captureFile);
        }
    }

    /**
     * Missing files and images whose size cannot be decoded are dropped without notice. An 800x600
     * image goes to the square cropper, while a 400x900 image is uploaded directly because its
     * width is under 500.
     */
    private void handleSelectedFile(final File pathFile) {
        if (pathFile.exists()) {
            ImageSizeUtils.ImageSize imageSize = ImageSizeUtils.decodeImageSize(pathFile.getAbsolutePath());
            if (imageSize != null) {
                if (imageSize.width >= 500 && imageSize.height >= 500) {
                    Uri sourceUri = Uri.fromFile(pathFile);
                    String ext = FileUtil.getFileExtension(pathFile.getAbsolutePath());
                    // The crop target gets a fresh timestamp name in the images directory and
                    // keeps the source file's extension.
                    String path = StorageUtils.getImagesDir() + File.separator + System.currentTimeMillis() + "." + ext;
                    cropUri = Uri.fromFile(new File(path));
                    // Asks for a 1:1 crop written to cropUri; the result comes back with request
                    // code 102.
                    ImageCropper.startCrop(this, sourceUri, cropUri, false, 1, 1, 102);
                } else {
                    uploadAvatar(pathFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Uploads only after the image token request, which passes the path on when it reports that
     * uploading is allowed.
     */
    private void uploadAvatar(String pathFile) {
        if (new File(pathFile).exists())
            Observable.just(pathFile)
                    .flatMap(filePath -> UploadEngine.getInstance().requestImageToken()
                            .map(canUpload -> {
                                if (!canUpload)
                                    return null;
                                return filePath;
                            }))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(path -> {
                        if (!TextUtils.isEmpty(path)) {
                            UploadEngine.getInstance().uploadImage(new File(path), new UploadEngine.PageCallback() {
                                @Override
                                public void onProgress(int index, double progress) {
                                }

                                @Override
                                public void onSkip(int index) {
                                    // A skipped upload is reported to the user as a failed save.
                                    showToastRes(R.string.save_fail);
                                }

                                @Override
                                public void onSuccess(int index, String url) {
                                    ImageLoader.loadAvatar(UserInfoActivity.this, url, mIvUserAvatar);
                                    // The cached name is sent along with the new URL, because
                                    // updateUserInfo sets both the name and the avatar fields.
                                    presenter.updateUserInfo(CommonDataManager.getInstance().getUserInfoCache().getShopName(), url);
                                }
                            });
                        }
                    }, Throwable::printStackTrace);
    }

    private void launchCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds plus .jpg; EXTRA_OUTPUT makes the
        // camera app write there, so the 103 branch reads this file rather than the returned
        // intent.
        captureFile = new File(StorageUtils.getImagesDir(), String.format("%s.jpg", System.currentTimeMillis()));
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(imageCaptureIntent, 103);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity may be recreated while the camera app is in front, so the saved path lets
        // onRestoreInstanceState rebuild captureFile before request 103 is handled.
        if (captureFile != null)
            outState.putString("capture_file", captureFile.getAbsolutePath());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("capture_file");
        if (path != null)
            captureFile = new File(path);
    }

    @Override
    public void showUserInfo(UserInfoEntity userInfo) {
        // The presenter calls this after it has written the same values into the cache.
        mTvUserName.setText(userInfo.nick_name);
        ImageLoader.loadAvatar(this, userInfo.avatar_address, mIvUserAvatar);
    }
}
