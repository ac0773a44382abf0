/*
 * Binds lecturer image messages inside a multi-type chat list. Display size follows the image's
 * aspect ratio: the long side is set to a fixed maximum, and the short side is scaled to match but
 * never drops below a minimum. The size comes from the decoded local file, or from w/h query
 * parameters on the remote URL. Upload state controls the progress overlay and the warning icon. A
 * tap on a sent image opens a preview, and a tap on a failed one offers resend or delete.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_live.LecturerChatPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerMessageAdapter;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.UrlUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageSendDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {
    private final Context                     context;
    private final LecturerChatPresenter       controller;
    private final LecturerMessageAdapter      callback;
    private final List<CourseMessageEntity.ChatMessage> messages;
    /**
     * Both bounds are pixel sizes read from dimension resources in the constructor.
     */
    private final int                         maxLongSide;
    private final int                         minShortSide;

    public ImageSendDelegate(LecturerMessageAdapter callback, Context context, List<CourseMessageEntity.ChatMessage> messages, LecturerChatPresenter controller) {
        this.callback = callback;
        this.context = context;
        this.messages = messages;
        this.controller = controller;
        this.maxLongSide = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_140dp);
        this.minShortSide = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_52dp);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_lecturer_image;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isLecturerImage();
    }

    @Override
    public void convert(ViewHolder holder, final CourseMessageEntity.ChatMessage message, final int position) {

        holder.setText(R.id.tv_nick_name, message.creator_nick_name);
        ImageView headImage = (ImageView) holder.getView(R.id.iv_head);
        ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
        ImageView warnIcon = (ImageView) holder.getView(R.id.iv_warn);
        ImageView black30Image = (ImageView) holder.getView(R.id.iv_black30);
        RelativeLayout pbLayout = (RelativeLayout) holder.getView(R.id.rl_loading);
        TextView progress = (TextView) holder.getView(R.id.tv_progress);

        TextView identity = (TextView) holder.getView(R.id.tv_identity);
        LiveViewUtils.setTagStyle(identity, message.send_type, message.user_tag);

        ImageView spare = (ImageView) holder.getView(R.id.iv_spare);
        spare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.showRewardDialog(view, messages.get(position), position);
                }
            }
        });
        pic.setTag(R.id.position, position);
        pic.setOnClickListener(clickListener);
        warnIcon.setTag(R.id.position, position);
        warnIcon.setOnClickListener(clickListener);
        ImageLoader.loadAvatar(MyApplication.getInstance(), message.creator_avatar_address, headImage);

        //按图片宽高比计算显示尺寸，短边不小于最小尺寸
        String imagePath = null;
        // Without size information the image is shown as a square of maxLongSide on each side.
        int targetWidth = maxLongSide;
        int targetHeight = maxLongSide;
        if (!TextUtils.isEmpty(message.m_path)) {
            imagePath = message.m_path;
            ImageSizeUtils.ImageSize imageSize = ImageSizeUtils.decodeImageSize(message.m_path);
            // A wider image pins the width; a taller or square image pins the height. For example,
            // if maxLongSide were 420 and the image 1200x300, the height is 300 / (1200/420) =
            // 105, which is then raised to minShortSide if it is smaller.
            if (imageSize.width > imageSize.height) {
                targetWidth = maxLongSide;
                targetHeight = (int) (imageSize.height / (imageSize.width * 1.0 / targetWidth));
                if (targetHeight < minShortSide) {
                    targetHeight = minShortSide;
                }
            } else {
                targetHeight = maxLongSide;
                // A 0x0 decoded size gives 0/0.0 = NaN here, which casts to 0 and is then raised
                // to minShortSide.
                targetWidth = (int) (imageSize.width / (imageSize.height * 1.0 / targetHeight));
                if (targetWidth < minShortSide) {
                    targetWidth = minShortSide;
                }
            }
        } else {
            // The remote URL gets the target width appended, and "&amp;" is unescaped so that Uri
            // sees separate query parameters.
            imagePath = UrlUtils.appendImageWidthDp(message.message_url, targetWidth).replaceAll("&amp;", "&");
            Uri uri = Uri.parse(imagePath);
            String wStr = uri.getQueryParameter("w");
            String hStr = uri.getQueryParameter("h");
            // If either w or h is missing, the default square stays. A non-numeric value makes
            // Integer.valueOf throw.
            if (wStr != null && hStr != null) {
                int sw = Integer.valueOf(wStr);
                int sh = Integer.valueOf(hStr);
                if (sw > sh) {
                    targetWidth = maxLongSide;
                    targetHeight = (int) (sh / (sw * 1.0 / targetWidth));
                    if (targetHeight < minShortSide) {
                        targetHeight = minShortSide;
                    }
                } else {
                    targetHeight = maxLongSide;
                    targetWidth = (int) (sw / (sh * 1.0 / targetHeight));
                    if (targetWidth < minShortSide) {
                        targetWidth = minShortSide;
                    }
                }
            }
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        if (message.margin_top != 0) {
            layoutParams.setMargins(0, PriceUtil.dpToPx(MyApplication.getInstance(), message.margin_top), 0, 0);
        } else {
            layoutParams.setMargins(0, PriceUtil.dpToPx(MyApplication.getInstance(), 15.0F), 0, 0);
        }
        // While uploading, the overlay shows the percentage ("%s%%" turns 45 into "45%"). A 30%
        // black rounded layer of the same size is also loaded over the picture.
        if (message.m_state == 1) {
            pbLayout.setVisibility(View.VISIBLE);
            warnIcon.setVisibility(View.GONE);
            progress.setText(String.format("%s%%", message.m_progress));
            ImageLoader.loadImageWithRadius(MyApplication.getInstance(), imagePath, black30Image, R.color.black_30, targetWidth, targetHeight);
        } else if (message.m_state == 0) {
            pbLayout.setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
        } else if (message.m_state == 2) {
            pbLayout.setVisibility(View.GONE);
            warnIcon.setVisibility(View.VISIBLE);
        }
        // The picture itself is loaded in every state, using the size computed above.
        ImageLoader.loadImageSized(MyApplication.getInstance(), imagePath, pic, targetWidth, targetHeight);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_pic:
                case R.id.iv_warn://消息状态
                    final int position = (int) v.getTag(R.id.position);
                    final CourseMessageEntity.ChatMessage message = messages.get(position);
                    // Taps on an image still uploading (state 1) do nothing.
                    switch (message.m_state) {
                        case 0:
                            controller.showImagePreview(message);
                            break;
                        case 2://消息处于错误状态
                            List<String> dataList = new ArrayList<>();
                            dataList.add(context.getString(R.string.resend));
                            dataList.add(context.getString(R.string.delete));
                            // Index 0 resends, but only with a network connection; index 1 deletes
                            // the message.
                            DialogFactory.getInstance().showListDialog(context, null, dataList, which -> {
                                switch (which) {
                                    case 0:
                                        if (NetworkUtil.isNetworkAvailable()) {
                                            controller.resendImage(message);
                                        }
                                        break;
                                    case 1:
                                        controller.deleteMessage(message);
                                        break;
                                }
                            });
                            break;
                    }
                    break;
            }
        }
    };

}
