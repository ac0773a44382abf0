/*
 * Shows the shop's cached logo, name, introduction and link, and lets the user change each one. A
 * new logo comes from the camera or the album, is cropped square when large enough and is
 * uploaded, and its URL is sent with ShopPresenterImpl. Name and introduction are edited in their
 * own screens, which update the cache themselves. onShopInfoLoaded merges changed fields into the
 * cache and redraws every field from it. Request codes tie the steps together: 100 album, 101
 * camera, 102 crop, 103 name, 104 introduction.
 */
package com.dralevo.live.ui.shop.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.util.upload.UploadEngine;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopSettingActivity extends BaseActivity implements View.OnClickListener, ShopSettingContract.ShopView{

    /**
     * Target file for the camera app; kept across recreation through the saved instance state so
     * the 101 result can still find it.
     */
    private File mCameraFile;

    /**
     * Output location of the crop step, read back when result 102 arrives.
     */
    private Uri mCropUri;

    private LinearLayout mAvatarLayout;

    private LinearLayout mTitleLayout;

    private LinearLayout mRemarkLayout;

    private LinearLayout mQrCodeLayout;

    private LinearLayout mLinkLayout;

    private ImageView mShopAvatarIv;

    private TextView mShopTitleTv;

    private TextView mShopRemarkTv;

    private TextView mShopLinkTv;

    private ShopSettingContract.ShopPresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_setting;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        mPresenter = new ShopPresenterImpl(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        return mPresenter;
    }

    @Override
    protected void initView() {
        mAvatarLayout = findView(R.id.ll_live_avatar);
        mTitleLayout = findView(R.id.ll_live_title);
        mRemarkLayout = findView(R.id.ll_live_remark);
        mQrCodeLayout = findView(R.id.ll_live_qrcode);
        mLinkLayout = findView(R.id.ll_course_link);
        mShopAvatarIv = findView(R.id.civ_avatar);
        mShopTitleTv = findView(R.id.tv_live_name);
        mShopRemarkTv = findView(R.id.tv_live_remark);
        mShopLinkTv = findView(R.id.tv_live_link);

    }

    @Override
    protected void initData() {
        // Fills the fields from the cache on start; no request is made here.
        onShopInfoLoaded(null);
    }

    @Override
    protected void initListener() {
        mAvatarLayout.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mRemarkLayout.setOnClickListener(this);
        mQrCodeLayout.setOnClickListener(this);
        mLinkLayout.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            // Saved because the activity may be recreated while the camera app is in front, which
            // would otherwise lose mCameraFile.
            outState.putString("camera_file", mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Absent when no photo was started, in which case mCameraFile keeps its current value.
        String cameraPath = savedInstanceState.getString("camera_file");
        if (cameraPath != null) {
            mCameraFile = new File(cameraPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // Only the first selected path is used; the album picker was asked for one
                    // image.
                    List<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                    if (stringArrayListExtra.size() > 0) {
                        File file = new File(stringArrayListExtra.get(0));
                        cropAvatar(file);
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // The camera app wrote the photo to mCameraFile through EXTRA_OUTPUT.
                    cropAvatar(mCameraFile);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The cropped image is read from the location chosen in cropAvatar, not from
                    // the returned intent.
                    uploadAvatar(FileUtil.getPathFromUri(this, mCropUri));
                }
                break;
            case 103:
            case 104:
                if(resultCode == RESULT_OK){
                    // A cancelled edit returns another result code and leaves the displayed values
                    // unchanged.
                    onShopInfoLoaded(null);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_live_avatar:
                List<String> items = new ArrayList<>();
                items.add(getString(R.string.take_photo));
                items.add(getString(R.string.choose_from_album));
                DialogFactory.getInstance().showMenuDialog(ShopSettingActivity.this, items, position -> {
                    // Position 0 is the first menu item, taking a photo; any other position opens
                    // the album.
                    if (position == 0) {
                        // 打开相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The same file name is reused, so each new photo overwrites the previous
                        // one.
                        mCameraFile = new File(StorageUtils.getImagesDir(), "coverImage.jpg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
                        startActivityForResult(intent, 101);
                    } else {
                        // 打开相册
                        ImageSelector.create().count(1).start(ShopSettingActivity.this, 100);
                    }
                });
                break;
            case R.id.ll_live_title:
                Intent ts = new Intent(ShopSettingActivity.this, ShopNameActivity.class);
                startActivityForResult(ts, 103);
                break;
            case R.id.ll_live_remark:
                Intent ri = new Intent(ShopSettingActivity.this, ShopRemarkActivity.class);
                startActivityForResult(ri, 104);
                break;
            case R.id.ll_live_qrcode:
                Intent qr = new Intent(ShopSettingActivity.this, ShopQrCodeActivity.class);
                // Plain startActivity: the QR screen returns nothing to handle.
                startActivity(qr);
                break;
            case R.id.ll_course_link:
                String link = CommonDataManager.getInstance().getShopInfoCache().getLinkUrl();
                // With no cached link the tap does nothing.
                if(!TextUtils.isEmpty(link)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, link));
                    Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onShopInfoLoaded(Map<String, String> shopMap) {
        CommonDataManager.ShopInfoCache cache = CommonDataManager.getInstance().getShopInfoCache();
        // Only keys present with non-null values overwrite the cache, so a map from a logo update
        // leaves name and introduction as cached.
        if(shopMap != null){
            String logoUrl = shopMap.get("shop_logo_url");
            if(logoUrl != null) {
                cache.setAvatarAddress(logoUrl);
            }
            String shopName = shopMap.get("shop_name");
            if(shopName != null) {
                cache.setShopName(shopName);
            }
            String remark = shopMap.get("shop_remark");
            if(remark != null) {
                cache.setRemark(remark);
            }
        }

        mShopTitleTv.setText(cache.getShopName());
        // An empty introduction is replaced by a prompt in the tip colour.
        if(!TextUtils.isEmpty(cache.getRemark())) {
            mShopRemarkTv.setText(cache.getRemark());
            mShopRemarkTv.setTextColor(ContextCompat.getColor(this, R.color.text_accent));
        }else{
            mShopRemarkTv.setText(R.string.complete_shop_introduce);
            mShopRemarkTv.setTextColor(ContextCompat.getColor(this, R.color.text_tip));
        }
        mShopLinkTv.setText(cache.getLinkUrl());
        // Reloaded on every redraw, so a new logo appears as soon as its URL is cached.
        ImageLoader.loadPlaceholderImage(cache.getAvatarAddress(), mShopAvatarIv);
    }

    private void cropAvatar(File file) {
        // A missing file or an undecodable size ends the flow silently, with no progress or
        // message.
        if (file.exists()) {
            ImageSizeUtils.ImageSize size;
            if ((size = ImageSizeUtils.decodeImageSize(file.getAbsolutePath())) != null) {
                // images smaller than 500x500 are uploaded without cropping
                if (size.width < 500 || size.height < 500) {
                    uploadAvatar(file.getAbsolutePath());
                    return;
                }

                Uri source = Uri.fromFile(file);
                String extension = FileUtil.getFileExtension(file.getAbsolutePath());
                // The crop output gets a new name from the current time in milliseconds, keeping
                // the source's extension, so each crop writes a new file.
                String cropPath = StorageUtils.getImagesDir() + File.separator + System.currentTimeMillis() + "." + extension;
                this.mCropUri = Uri.fromFile(new File(cropPath));
                // Asks for a 1:1 crop; the result comes back as request 102.
                ImageCropper.startCrop(this, source, this.mCropUri, false, 1, 1, 102);
            }
        }
    }

    private void uploadAvatar(String path) {
        // A path that no longer exists is ignored without any message.
        if (new File(path).exists()) {
            showProgress(getString(R.string.uploading), false);
            // An image token must be obtained before uploading. map turns a failed token request
            // into null, which RxJava 2 rejects as an error, so that case also ends in onError
            // with the network toast.
            UploadEngine.getInstance().requestImageToken().map(success -> success ? path
                    : null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(String filePath) {
                    // Receives the path only when the token request succeeded.
                    this.uploadImageFile(filePath);
                }

                @Override
                public void onError(Throwable e) {
                    ShopSettingActivity.this.dismissProgress();
                    Toast.makeText(ShopSettingActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }

                private void uploadImageFile(String filePath) {
                    UploadEngine.getInstance().uploadImage(new File(filePath), new UploadEngine.PageCallback() {
                        @Override
                        public void onProgress(int index, double progress) {
                        }

                        // The progress is dismissed before the shop update starts, and the
                        // presenter reports its own result through onShopInfoLoaded or a toast.
                        @Override
                        public void onSuccess(int index, String url) {
                            ShopSettingActivity.this.dismissProgress();
                            mPresenter.updateShop(url, null, null);
                        }

                        @Override
                        public void onSkip(int index) {
                            // A skipped upload ends the flow with the upload-failure message and
                            // no shop update.
                            ShopSettingActivity.this.dismissProgress();
                            Toast.makeText(ShopSettingActivity.this, R.string.upload_head_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
