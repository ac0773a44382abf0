/*
 * Fetches share data for a content type and id, then shows a bottom sheet with WeChat chat, WeChat
 * Moments, copy-link and invitation-card targets. fetchAndShare runs the request on an io
 * scheduler, stores the result in shareInfo on the main thread, and opens the sheet even when the
 * response reports failure, passing whatever shareInfo already held. showSharePopup remembers the
 * Activity in context and keeps a single PopupWindow, refusing to open another while one is
 * showing. Share outcomes arrive through the shared platformListener, which closes the sheet on
 * completion or cancel and shows an error toast on failure.
 */
package com.dralevo.live.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.UrlUtils;

import io.bugtags.ui.view.rounded.CircleImageView;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * Written by fetchAndShare and kept between calls, so after a failed fetch the sheet receives
     * the previous result, or null on the first call.
     */
    private ShareInfoEntity shareInfo;
    /**
     * Set from the Activity in showSharePopup. The share methods that toast with it are reached
     * only from the sheet's buttons, so it is assigned before they run.
     */
    private Context context;

    private PopupWindow popupWindow;
    /**
     * One listener serves both WeChat targets. onError does not close the sheet, unlike onComplete
     * and onCancel.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            LogUtil.debug(TAG, "================onComplete: 分享成功");
            dismissPopup();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The toast runs inside an Observable subscribed on the HTTP helper's main-thread
            // scheduler, so it is shown on that scheduler whatever thread delivers the error.
            Observable.create((ObservableOnSubscribe<Object>) e -> {
                ToastUtil.showToast(context, R.string.data_exception);
                e.onComplete();
            })
                    .subscribeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                    .subscribe();

            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            dismissPopup();
        }
    };
    /**
     * Copied into shareInfo by shareTypeOf for type values other than "1", "3" and "4".
     */
    private String distributePercent;
    private String activeTime;

    /**
     * Returns one handler for all five sheet views, dispatching on view id. The two share branches
     * start the share and then close the sheet; copy and invitation close it with a data_exception
     * toast when shareInfo is null.
     */
    private View.OnClickListener createClickListener(final Activity activity, final ShareInfoEntity shareInfo) {
        return v -> {
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            // Runs on every click, before any branch calls ShareSDK.getPlatform.
            ShareSDK.initSDK(activity, "YOUR_SHARESDK_APP_KEY");

            switch (v.getId()) {
                case R.id.civ_wx_friend:
                    shareToWechat(activity, shareInfo);
                    dismissPopup();
                    break;
                case R.id.civ_friend_circle:
                    shareToMoments(activity, shareInfo);
                    dismissPopup();
                    break;
                // Copy and invitation check shareInfo here, while the two share methods do their
                // own null and empty-url check.
                case R.id.civ_copy_url:
                    if (shareInfo == null) {
                        ToastUtil.showToast(activity, R.string.data_exception);
                        dismissPopup();
                        return;
                    }
                    // android.content.ClipboardManager's setText puts share_url on the clipboard
                    // as plain text.
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(shareInfo.share_url);
                    Toast.makeText(activity, R.string.copy_success, Toast.LENGTH_SHORT).show();
                    dismissPopup();
                    break;
                case R.id.civ_invitation:
                    if (shareInfo == null) {
                        ToastUtil.showToast(activity, R.string.data_exception);
                        dismissPopup();
                        return;
                    }
                    // The sheet is closed before the invitation card screen is launched.
                    dismissPopup();
                    ActivityLauncher.startInvitationCard(activity, shareInfo);
                    break;
                case R.id.tv_cancel:
                    dismissPopup();
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * Shares shareInfo as a webpage with a 320-wide icon. Without a non-empty share_url, it shows
     * share_fail and closes the sheet instead.
     */
    private void shareToWechat(Context activity, ShareInfoEntity shareInfo) {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.share_url)) {
            Platform wx = ShareSDK.getPlatform(Wechat.NAME);
            Wechat.ShareParams sp = new Wechat.ShareParams();

            sp.setTitle(shareInfo.title);
            sp.setText(shareInfo.content);

            String icon_url = UrlUtils.appendImageWidth(shareInfo.icon_url, 320);
            sp.setImageUrl(icon_url);

            if (!TextUtils.isEmpty(shareInfo.share_url)) {
                sp.setUrl(shareInfo.share_url);
            } else {
                sp.setUrl(shareInfo.icon_url);
            }

            // 清除缓存文件的图片数据
            sp.setImageData(null);
            sp.setImagePath(null);

            sp.setShareType(Platform.SHARE_WEBPAGE);
            wx.setPlatformActionListener(platformListener);
            wx.share(sp);
        } else {
            Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
            dismissPopup();
        }
    }

    /**
     * Same flow as shareToWechat but with a generic ShareParams and a 150-wide icon. A non-empty
     * simple_content replaces content as the text set just before it.
     */
    private void shareToMoments(Context activity, ShareInfoEntity shareInfo) {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.share_url)) {
            Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
            Platform.ShareParams sp = new Platform.ShareParams();

            sp.setTitle(shareInfo.title);
            sp.setText(shareInfo.content);
            if (!TextUtils.isEmpty(shareInfo.simple_content)) {
                sp.setText(shareInfo.simple_content);
            }

            String icon_url = UrlUtils.appendImageWidth(shareInfo.icon_url, 150);
            sp.setImageUrl(icon_url);

            sp.setUrl(shareInfo.share_url);

            // 清除缓存文件的图片数据
            sp.setImageData(null);
            sp.setImagePath(null);

            sp.setShareType(Platform.SHARE_WEBPAGE);
            moments.setPlatformActionListener(platformListener);
            moments.share(sp);
        } else {
            Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
            dismissPopup();
        }
    }

    /**
     * Entry used after a fetch; the invitation card row stays visible.
     */
    private void showSharePopupDefault(Activity activity, final ShareInfoEntity shareInfo) {
        showSharePopup(activity, shareInfo, false);
    }

    /**
     * A call while the sheet is showing is ignored, so the earlier call's Activity and shareInfo
     * stay in effect. The sheet fills the screen over a coloured backdrop and is shown at the
     * bottom of the Activity's decor view.
     */
    void showSharePopup(Activity activity, final ShareInfoEntity shareInfo, boolean hideInvitation) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        context = activity;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_bottom, null);
        CircleImageView civFriendCircle = (CircleImageView) popupView.findViewById(R.id.civ_friend_circle);
        CircleImageView civFriend = (CircleImageView) popupView.findViewById(R.id.civ_wx_friend);
        CircleImageView civCopyUrl = (CircleImageView) popupView.findViewById(R.id.civ_copy_url);
        CircleImageView civInvitation = (CircleImageView) popupView.findViewById(R.id.civ_invitation);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        View rlCard = popupView.findViewById(R.id.rl_invite_card);

        // GONE removes the invitation card row from the layout rather than leaving an empty gap.
        if (hideInvitation) {
            rlCard.setVisibility(View.GONE);
        } else {
            rlCard.setVisibility(View.VISIBLE);
        }

        // The listener captures this call's shareInfo argument, not the field, so later fetches do
        // not change an open sheet.
        View.OnClickListener listener = createClickListener(activity, shareInfo);

        civFriendCircle.setOnClickListener(listener);
        civFriend.setOnClickListener(listener);
        civCopyUrl.setOnClickListener(listener);
        civInvitation.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);


        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x9B000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.anim_bottom);

        // 点击弹框上方的空白区域时关闭
        popupWindow.setTouchInterceptor((v, event) -> {
            // An ACTION_UP whose y is above the top of ll_dialog counts as a tap on the backdrop;
            // for example, with the top at 900, a release at y 400 closes the sheet and one at
            // 1000 does not. Returning false lets every touch continue, so the buttons still
            // receive taps.
            int dialogHeight = v.findViewById(R.id.ll_dialog).getTop();
            int height = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (height < dialogHeight) {
                    popupWindow.dismiss();
                }
            }
            return false;
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when no sheet exists or it is already closed, so every branch can call it
     * without checking.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * type chooses the share kind through shareTypeOf, and id is stored on the returned share
     * info.
     */
    void fetchAndShare(Activity activity, String type, String id) {
        ServiceProvider.getGroupApi()
                .getShareInfo(type, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {

                        // SimpleObserver is used without a type argument, so the element is cast
                        // to the expected response type here.
                        handleShareInfo((BaseEntity<ShareInfoEntity>) o);

                    }

                    private void handleShareInfo(BaseEntity<ShareInfoEntity> o) {
                        super.onNext(o);
                        if (o.isSuccess()) {
                            if (o.res_data != null) {
                                try {
                                    // shareInfo must be assigned before shareTypeOf runs, because
                                    // that method edits content or the distribution fields on the
                                    // field itself.
                                    shareInfo = o.res_data;
                                    shareInfo.id = id;
                                    shareInfo.intentType = shareTypeOf(type);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LogUtil.debug(TAG, shareInfo.toString());
                            }
                        } else {
                            Toast.makeText(activity, R.string.get_share_info_fail, Toast.LENGTH_SHORT).show();
                        }
                        // Runs on success and failure alike; on failure, or when res_data is null,
                        // shareInfo keeps its earlier value.
                        showSharePopupDefault(activity, shareInfo);
                    }
                });
    }

    /**
     * Maps the request type to an intent tag: "1" gives course card with shortened content, "3" QR
     * code, "4" series card, and anything else, including null, gives distribute and copies
     * distributePercent and activeTime.
     */
    private String shareTypeOf(String type) {
        String share_type = "type_distribute";
        if ("1".equals(type)) {
            share_type = "type_course_card";
            if (shareInfo != null) {
                shareInfo.content = truncateContent(shareInfo.content);
            }
        } else if ("3".equals(type)) {
            share_type = "type_qrcode";
        } else if ("4".equals(type)) {
            share_type = "type_series_card";
        } else {
            if (shareInfo != null) {
                shareInfo.distributePercent = distributePercent;
                shareInfo.activeTime = activeTime;
            }
        }
        return share_type;
    }


    /**
     * 截取内容
     */
    private String truncateContent(String content) {
        String result = "";
        if (!TextUtils.isEmpty(content)) {
            String[] split = content.split("\n");
            StringBuilder sb = new StringBuilder();
            // Only content with more than one line and a first line of 12 or more characters is
            // shortened. For example, "abcdefghijklmnop\nrest" becomes "abcdefghijkl...\nrest",
            // and a first line of exactly 12 characters still gains the ellipsis. Otherwise the
            // content is returned unchanged, and null or empty content gives an empty result.
            if (split.length > 1 && split[0].length() >= 12) {
                for (int i = 0; i < split.length; i++) {
                    if (i == 0) {
                        sb.append(split[0].substring(0, 12)).append("...");
                    } else {
                        sb.append("\n").append(split[i]);
                    }
                }
                result = sb.toString();
            } else {
                result = content;
            }
        }

        return result;
    }

}
