/*
 * Static view and formatting helpers for course and live-stream screens: course type icons and
 * live status labels on list rows, cover image and description views sized for a LinearLayout,
 * compact counts, update text, message tag styling, and starting a WeChat payment. The bind
 * methods look up a view in a ViewHolder and delegate to the set methods, which work on any
 * ImageView or TextView. payWithWechat fetches a prepay order off the main thread and hands its
 * fields to the WeChat SDK on the main thread.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.WXPrePayEntity;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.wxapi.WXPayEntryActivity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LiveViewUtils {
    /**
     * The row must contain iv_course_type; there is no null check here, so a missing view throws
     * NullPointerException in setCourseTypeIcon.
     */
    public static void bindCourseTypeIcon(ViewHolder holder, String courseType) {
        final ImageView iv_course_type = (ImageView) holder.getView(R.id.iv_course_type);

        setCourseTypeIcon(iv_course_type, courseType);
    }

    /**
     * Null hides the icon and "0", "1" and "2" each show their own drawable; any other value
     * leaves visibility and image as they were.
     */
    public static void setCourseTypeIcon(ImageView iv_course_type, String courseType) {
        if (courseType == null) {
            iv_course_type.setVisibility(View.GONE);
        } else {
            switch (courseType) {
                case "0":
                    iv_course_type.setVisibility(View.VISIBLE);
                    iv_course_type.setImageResource(R.mipmap.icon_time);
                    break;
                case "1":
                    iv_course_type.setVisibility(View.VISIBLE);
                    iv_course_type.setImageResource(R.mipmap.icon_bq_jiami);
                    break;
                case "2":
                    iv_course_type.setVisibility(View.VISIBLE);
                    iv_course_type.setImageResource(R.mipmap.icon_bq_fufei);
                    break;
            }
        }
    }

    /**
     * Does nothing when the row has no tv_live_type view.
     */
    public static void bindLiveType(ViewHolder holder, String live_type) {
        TextView tv_live_type = (TextView) holder.getView(R.id.tv_live_type);
        if (tv_live_type != null) {
            setLiveTypeLabel(tv_live_type, live_type);
        }
    }

    /**
     * Only "4" and "1" show the label, each with its own text, color and background; null and
     * every other value hide it. Text size is given in pixels from a dimension resource, so
     * density scaling is applied only once.
     */
    public static void setLiveTypeLabel(TextView tv_live_type, String liveType) {
        if (liveType == null) {
            tv_live_type.setVisibility(View.GONE);
        } else {
            Context context = tv_live_type.getContext();
            switch (liveType) {
                case "4":
                    tv_live_type.setVisibility(View.VISIBLE);
                    tv_live_type.setText(R.string.living);
                    tv_live_type.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.live_start_text_color));
                    tv_live_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_xsmall));
                    tv_live_type.setBackgroundResource(R.drawable.shape_course_living);
                    break;
                case "1":
                    tv_live_type.setVisibility(View.VISIBLE);
                    tv_live_type.setText(R.string.forecast);
                    tv_live_type.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary));
                    tv_live_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_xsmall));
                    tv_live_type.setBackgroundResource(R.drawable.shape_course_predict);
                    break;
                default:
                    tv_live_type.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Returns the subscription for the caller to dispose; the request runs on the io scheduler and
     * both callbacks run on the main thread. Responses dropped by TokenExpiredFilter reach neither
     * callback, and a success with null res_data does nothing.
     */
    public static Disposable payWithWechat(Context context, WxPrePayParams data) {
        return ServiceProvider.getGroupApi().prepareWxPay(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new TokenExpiredFilter())
                .subscribe((Consumer<BaseEntity<WXPrePayEntity>>) baseEntity -> {
                    if (baseEntity.isSuccess()) {
                        WXPrePayEntity orderInfo = baseEntity.res_data;
                        if (orderInfo != null) {
                            // Prepay id, nonce, timestamp and signature come from the server
                            // unchanged; only appId, partnerId and packageValue are set locally.
                            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WECHAT_APP_ID";
                            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                            req.prepayId = orderInfo.prepayId;
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = orderInfo.nonceStr;
                            req.timeStamp = orderInfo.timeStamp;
                            req.sign = orderInfo.paySign;

                            api.sendReq(req);

                            // Stored in a static field of WXPayEntryActivity, shared across the
                            // process, after the request is sent.
                            WXPayEntryActivity.prepayId = orderInfo.prepayId;
                        }
                    } else {
                        ToastUtil.showToast(context, R.string.network_error);
                    }
                }, (Consumer<Throwable>) error -> {
                    ToastUtil.showToast(context, R.string.network_error);
                });
    }

    /**
     * 999 gives "999", 3000 "3k", 20000 "2w", and anything from 100000 up "10w+"; other values use
     * PriceUtil.format with one decimal plus the suffix, such as PriceUtil.format(1.5, 1) + "k"
     * for 1500. Negative counts come back as the plain number.
     */
    public static String formatCount(long count) {
        if (count >= 100000) {
            return 10 + "w+";
        }

        if (count >= 10000) {
            String countStr = PriceUtil.format(count * 1.0 / 10000, 1);
            // Exact multiples are rebuilt with integer division to give a whole number.
            if (count % 10000 == 0) {
                countStr = count / 10000 + "w";
            } else {
                countStr += "w";
            }

            return countStr;
        }

        if (count >= 1000) {
            String countStr = PriceUtil.format(count * 1.0 / 1000, 1);
            if (count % 1000 == 0) {
                countStr = count / 1000 + "k";
            } else {
                countStr += "k";
            }

            return countStr;
        }

        return "" + count;
    }

    /**
     * Width is the screen width less twice d_12dp, so a 1080 px screen with a 36 px d_12dp gives
     * 1008; calculateImageSize takes height from the URL's w and h, or WRAP_CONTENT. The 8 dp
     * value becomes the top and bottom margins.
     */
    public static ImageView createCoverImage(Context context, String coverPicUrl) {
        ImageView iv = new ImageView(context);
        int lr_padding = DisplayUtils.dpToPxRounded(context, 8f);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int windowWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.d_12dp) * 2;
        ImageSizeUtils.ImageSize info = ImageSizeUtils.calculateImageSize(coverPicUrl, windowWidth);
        LinearLayout.LayoutParams lp_iv = new LinearLayout.LayoutParams(info.width, info.height);
        lp_iv.topMargin = lr_padding;
        lp_iv.bottomMargin = lr_padding;
        iv.setLayoutParams(lp_iv);
        ImageLoader.loadImage(null, coverPicUrl, iv);
        return iv;
    }

    /**
     * Full-width wrapping text at 14sp in grgray, with 5 dp extra line spacing and 6 dp top and
     * bottom margins.
     */
    public static TextView createDescriptionText(Context context, String descTxt) {
        TextView tv = new TextView(context);
        int lr_padding = DisplayUtils.dpToPxRounded(context, 6f);
        tv.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.grgray));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLineSpacing(DisplayUtils.dpToPxRounded(context, 5f), 1f);
        tv.setText(descTxt);
        LinearLayout.LayoutParams lp_iv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_iv.topMargin = lr_padding;
        lp_iv.bottomMargin = lr_padding;
        tv.setLayoutParams(lp_iv);
        return tv;
    }

    /**
     * "1" picks update_total; anything else, null included, picks updated_course; both insert
     * updateNum. Uses the application context, so no Activity is needed.
     */
    public static String formatUpdateText(String chaplterFinish, int updateNum) {
        if ("1".equals(chaplterFinish)) {
            return MyApplication.getInstance().getString(R.string.update_total, updateNum);
        } else {
            return MyApplication.getInstance().getString(R.string.updated_course, updateNum);
        }
    }

    /**
     * type must not be null, since switching on a null String throws NullPointerException.
     * Lecturer types get green and the lecturer label when text is empty; guest types get
     * text_price; any other type keeps color 0, which is transparent.
     */
    public static void setTagStyle(TextView textView, String type, String text) {
        int color = 0;
        switch (type) {
            case CourseMessageEntity.LECTURER_EXPLAIN:
            case CourseMessageEntity.LECTURER_REPLY:
            case CourseMessageEntity.LECTURER_INTERACTION:
                color = Color.parseColor("#8ACD87");
                if (TextUtils.isEmpty(text)) {
                    text = textView.getContext().getString(R.string.lecturer);
                }
                break;
            case CourseMessageEntity.GUEST_EXPLAIN:
            case CourseMessageEntity.GUEST_REPLY:
            case CourseMessageEntity.GUEST_INTERACTION:
                color = android.support.v4.content.ContextCompat.getColor(textView.getContext(), R.color.text_price);
                break;
        }
        // Each call builds a new 2 dp-rounded drawable that replaces the view's background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dpToPxRounded(textView.getContext(), 2f));
        drawable.setColor(color);
        textView.setBackground(drawable);
        textView.setText(text);
    }

}
