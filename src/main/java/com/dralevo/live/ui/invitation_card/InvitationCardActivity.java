/*
 * Shows a shareable invitation card for a course or a series and lets the user save it to the
 * gallery. The card holds the user's shop name, avatar and a 300×300 QR code of the share URL. The
 * card type and id come from the intent, and a ShareInfoEntity extra overrides the plain extras.
 * loadCardByType fills a series card straight from that entity, or asks InvitationCardPresenter
 * for the course, which answers through showCourseCard or showEmptyView. Once the avatar load
 * finishes or fails, the laid-out card is captured and shown as a bitmap. The save button hands a
 * capture to FileUtil, and refresh reruns the same load when the network is up.
 */
package com.dralevo.live.ui.invitation_card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseCardEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.RoundedImageView;
import com.dralevo.live.view.ToolBarView;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.bugtags.ui.view.rounded.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationCardActivity extends BaseActivity implements InvitationCardContract.View2 {
    private LinearLayout cardLayout;
    private RoundedImageView cardImage;
    private CircleImageView avatar;
    private TextView nameView;
    private TextView descriptionView;
    private TextView titleView;
    private ToolBarView toolbar;
    private TextView timeView;
    private TextView saveButton;
    private TextView refreshButton;

    private String invitationType;
    private String shareId;

    /**
     * Kept so loadCardByType can request the course card; createPresenter must have set it before
     * initData runs.
     */
    private InvitationCardPresenter presenter;

    /**
     * Source of the series card's title and share URL, and of the type and id when the intent
     * carries it.
     */
    private ShareInfoEntity shareInfo;
    private RelativeLayout emptyLayout;

    private RoundedImageView shareImage;

    private TextView qrcodeDescView;
    /**
     * Snapshot used for saving; taken on the first save and reused until the card is captured
     * again after a load.
     */
    private Bitmap cardSnapshot;
    /**
     * Latest capture taken by showCardSnapshot; it is the bitmap shown in shareImage after each
     * load, separate from the one used for saving.
     */
    private Bitmap cardSnapshotCopy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation_card;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // The group API and HTTP helper are passed as the presenter's API and scheduler provider.
        presenter = new InvitationCardPresenter(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        shareImage = (RoundedImageView) findView(R.id.iv_image_card);
        saveButton = (TextView) findView(R.id.tv_save);
        toolbar = (ToolBarView) findView(R.id.toolbar);
        cardLayout = (LinearLayout) findViewById(R.id.ll_card_layout);
        cardImage = (RoundedImageView) findViewById(R.id.iv_card);
        avatar = (CircleImageView) findViewById(R.id.civ_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        titleView = (TextView) findViewById(R.id.tv_card_title);
        timeView = (TextView) findViewById(R.id.tv_card_time);
        refreshButton = (TextView) findView(R.id.tv_refresh);
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty_layout);
        qrcodeDescView = (TextView) findView(R.id.tv_qrcode_desc);
    }

    @Override
    protected void initData() {
        // Plain extras give the card type ("type_course_card" or "type_series_card") and the id of
        // the course or series.
        invitationType = getIntent().getStringExtra("type_invitation");
        shareId = getIntent().getStringExtra("SHARE_ID");

        shareInfo = (ShareInfoEntity) getIntent().getSerializableExtra("shareinfo");

        // A ShareInfoEntity extra replaces both plain extras. showSeriesCard reads title and
        // share_url from this entity, so the series path needs it.
        if (shareInfo != null) {
            invitationType = shareInfo.intentType;
            shareId = shareInfo.id;
        }
        loadCardByType(invitationType, shareId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        refreshButton.setOnClickListener(v -> {
            // Flashes the pressed color and restores the normal one 300 ms later, whatever the
            // network check below decides.
            refreshButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.btn_bg_pre));
            new Handler().postDelayed(() -> refreshButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.btn_bg_normal)), 300);
            // Offline taps only show a toast; the current card or empty view stays as it is.
            if (!NetworkUtil.isNetworkAvailable()) {
                showToastRes(R.string.network_error);
            } else {
                loadCardByType(invitationType, shareId);

            }
        });

        saveButton.setOnClickListener(v -> {
            saveCardImage();

        });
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        String key = eventEntity.key;
        if ("image_path".equals(key)) {
            String imagePath = (String) eventEntity.value;
            showToast(getString(R.string.save_photo_to) + imagePath);
        }
    }

    private void saveCardImage() {
        FileUtil.saveBitmapToGallery(emitter -> {
            // showCardSnapshot resets cardSnapshot to null after every load, so the first save
            // after a load captures the current card and later saves reuse that bitmap.
            if (cardSnapshot == null) {
                cardLayout.setDrawingCacheEnabled(true);
                cardLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The cache bitmap is released once the cache is disabled, so it is copied first.
                // RGB_565 takes 2 bytes per pixel, so a 1080×1600 card needs about 3.3 MB with no
                // alpha.
                cardSnapshot = cardLayout.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
                cardLayout.setDrawingCacheEnabled(false);
            }
            // Skips delivery if the subscriber has already been disposed, for example when the
            // save was cancelled.
            if (!emitter.isDisposed()) {
                emitter.onNext(cardSnapshot);
                emitter.onComplete();
            }
        }, InvitationCardActivity.this);
    }


    /**
     * Fills the series card synchronously from shareInfo and hides the time row handling to the
     * caller; no network request is made here.
     */
    public void showSeriesCard() {
        saveButton.setEnabled(true);
        emptyLayout.setVisibility(View.GONE);
        cardLayout.setVisibility(View.VISIBLE);
        nameView.setText(CommonDataManager.getInstance().getUserInfoCache().getShopName());
        titleView.setText(shareInfo.title);

        // A title that wraps is left-aligned and a single line is centered. getLineCount returns 0
        // while the TextView has no layout yet, which also counts as centered.
        if (titleView.getLineCount() > 1) {
            titleView.setGravity(Gravity.LEFT);
        } else {
            titleView.setGravity(Gravity.CENTER);
        }

        // The QR code and the card capture run once the avatar loads, or in onException when it
        // fails, so the card gets both either way.
        Glide.with(MyApplication.getInstance()).load(CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress()).
                dontAnimate().centerCrop().error(R.mipmap.touxiang_moren).placeholder(R.mipmap.touxiang_moren).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(MyApplication.getInstance())).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // With no avatar only the QR code is set. Returning false lets Glide put the error
                // image into the avatar view.
                cardImage.setImageBitmap(CodeUtils.createImage(shareInfo.share_url, 300, 300, null));
                cardLayout.post(InvitationCardActivity.this::showCardSnapshot);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                avatar.setImageDrawable(resource);
                Bitmap qrcode = CodeUtils.createImage(shareInfo.share_url, 300, 300, null);
                cardImage.setImageBitmap(qrcode);
                // Captures the card after the avatar and QR code are set, so the snapshot contains
                // both, and once the card is laid out (a cached avatar answers inside onCreate).
                cardLayout.post(InvitationCardActivity.this::showCardSnapshot);
                return false;
            }
        }).into(avatar);
    }

    @Override
    public void showCourseCard(CourseCardEntity course) {
        saveButton.setEnabled(true);
        emptyLayout.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.VISIBLE);
        nameView.setText(CommonDataManager.getInstance().getUserInfoCache().getShopName());
        titleView.setText(course.course_title);

        if (titleView.getLineCount() > 1) {
            titleView.setGravity(Gravity.LEFT);
        } else {
            titleView.setGravity(Gravity.CENTER);
        }
        // The start time is formatted with the year_time_format pattern and placed into the
        // live_time string.
        timeView.setText(getString(R.string.live_time, TimeUtils.formatTime(course.live_start_time, getString(R.string.year_time_format))));
        Glide.with(MyApplication.getInstance()).load(CommonDataManager.getInstance().getUserInfoCache().getAvatarAddress()).
                dontAnimate().centerCrop().error(R.mipmap.touxiang_moren).placeholder(R.mipmap.touxiang_moren).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(MyApplication.getInstance())).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Same order as the series card: set the QR code from the course share URL, then
                // capture the card after layout; the avatar keeps Glide's error image.
                cardImage.setImageBitmap(CodeUtils.createImage(course.share_url, 300, 300, null));
                cardLayout.post(InvitationCardActivity.this::showCardSnapshot);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                avatar.setImageDrawable(resource);
                Bitmap qrcode = CodeUtils.createImage(course.share_url, 300, 300, null);
                cardImage.setImageBitmap(qrcode);
                cardLayout.post(InvitationCardActivity.this::showCardSnapshot);
                return false;
            }
        }).into(avatar);
    }

    /** Captures the laid-out card and shows the snapshot, or the empty view when none was taken. */
    private void showCardSnapshot() {
        captureCardBitmap();
        // Clearing this makes the next save capture the card as it now looks instead of reusing a
        // bitmap from an earlier load.
        cardSnapshot = null;
        if (cardSnapshotCopy != null) {
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setImageBitmap(cardSnapshotCopy);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void showEmptyView() {
        // Saving is disabled so an empty or hidden card can't be captured; a later showSeriesCard
        // or showCourseCard enables it again.
        saveButton.setEnabled(false);
        shareImage.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.GONE);

    }

    /**
     * 截取报名卡图片
     */
    private Bitmap captureCardBitmap() {
        // Returns null only when initView has not run; otherwise it always overwrites
        // cardSnapshotCopy.
        if (cardLayout == null) {
            return null;
        }
        cardLayout.setDrawingCacheEnabled(true);
        cardLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        cardSnapshotCopy = cardLayout.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
        cardLayout.setDrawingCacheEnabled(false);
        return cardSnapshotCopy;
    }

    /**
     * 根据邀请码类型加载二维码
     */
    private void loadCardByType(String type, String id) {
        // Cleared on each load; nothing else in this class sets this text.
        qrcodeDescView.setText("");
        // Any type other than these two leaves the screen unchanged.
        if ("type_course_card".equals(type)) {
            toolbar.setCenterText(getString(R.string.invitation_card));
            descriptionView.setText(R.string.recommend_course);
            // Offline shows the empty view, but the course request is still sent; a success then
            // replaces the empty view through showCourseCard.
            refreshEmptyIfOffline();
            timeView.setVisibility(View.VISIBLE);
            presenter.loadCourseCard(id);

        } else if ("type_series_card".equals(type)) {
            toolbar.setCenterText(getString(R.string.invitation_card));
            descriptionView.setText(R.string.recommend_series);
            refreshEmptyIfOffline();
            timeView.setVisibility(View.INVISIBLE);
            // A series card needs no request, so it is drawn right away even after the empty view
            // was shown for being offline.
            showSeriesCard();
        }
    }

    /**
     * Only shows the empty view; it never hides it, so an earlier empty state stays until a card
     * is shown.
     */
    private void refreshEmptyIfOffline() {
        if (!NetworkUtil.isNetworkAvailable()) {
            showEmptyView();
        }
    }

}
