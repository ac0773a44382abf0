/*
 * Shows a QR code for the shop's link and saves it to the gallery on a long press. The code is
 * generated once the image view has been measured, from the cached link or a fixed fallback
 * address when none is cached. The saved image is a snapshot of the whole QR container, taken on
 * the first long press and reused afterwards.
 */
package com.dralevo.live.ui.shop.setting;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.FileUtil;

public class ShopQrCodeActivity extends BaseActivity {

    private FrameLayout zxingContainer;

    private ImageView iv_qrCode;

    private FrameLayout container;

    /**
     * Snapshot used for saving; stays null until the first long press and is separate from the
     * bitmap shown in the image view.
     */
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_qr_code;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        container = findView(R.id.fl_container);
        zxingContainer = findView(R.id.fl_zxing_container);
        iv_qrCode = findView(R.id.iv_qrcode);
    }

    @Override
    protected void initData() {
        // A layout listener is used because the measured width is zero until the view has been
        // laid out.
        iv_qrCode.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            String Url = CommonDataManager.getInstance().getShopInfoCache().getLinkUrl();
            if(TextUtils.isEmpty(Url)){
                Url = "http://shop.example/home.html";
            }
            try {
                // The code is a quarter larger than the view's width, e.g. a measured 400 px gives
                // a 500 px code.
                Bitmap bitmap = com.uuzuche.lib_zxing.encoding.EncodingHandler.createQRCode(Url, iv_qrCode.getMeasuredWidth() + iv_qrCode.getMeasuredWidth() / 4);
                iv_qrCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
                showToast(getString(R.string.link_parse_error));
            }
        });
    }

    @Override
    protected void initListener() {
        container.setOnLongClickListener(view -> {
            FileUtil.saveBitmapToGallery(emitter -> {
                if (bitmap == null) {
                    // 开启Drawing cache
                    zxingContainer.setDrawingCacheEnabled(true);
                    // 设置DrawingCache质量
                    zxingContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    // 复制Drawing cache
                    bitmap = zxingContainer.getDrawingCache().copy(Bitmap.Config.RGB_565,
                            false);
                    // Turning the cache off frees it, which is why a copy was taken first.
                    zxingContainer.setDrawingCacheEnabled(false);
                }
                if (!emitter.isDisposed()) {
                    emitter.onNext(bitmap);
                    emitter.isDisposed();
                }
            }, this);
                return true;
        });
    }
}
