/*
 * Binds lecturer-sent audio messages inside a multi-type chat list. convert fills the nickname,
 * avatar, tag, rounded duration, send-state icons and top margin. It stores the position and
 * playback views as tags on the tapped views, and one shared listener reads them back. For a sent
 * message, a tap starts or stops playback through the View2 callback, but only while the recorder
 * is idle. For a failed message, a tap offers resend or delete through the presenter. The reward
 * icon forwards to the adapter's reward dialog.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_live.LecturerChatPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerLiveContract;
import com.dralevo.live.ui.lecturer_live.LecturerMessageAdapter;
import com.dralevo.live.util.AudioPlayerManager;
import com.dralevo.live.util.AudioRecorderUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.view.ChatAudioTimeView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioSendDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {
    private final Context                     context;
    private final LecturerChatPresenter       controller;
    private final LecturerMessageAdapter      callback;
    /**
     * List shared with the adapter; the positions stored in view tags index into it at click time.
     */
    private final List<CourseMessageEntity.ChatMessage> messages;
    private final LecturerLiveContract.View2  playCallback;

    public  AudioSendDelegate(LecturerMessageAdapter callback, LecturerLiveContract.View2 v2, Context context, List<CourseMessageEntity.ChatMessage> messages, LecturerChatPresenter controller) {
        this.callback = callback;
        this.context = context;
        this.messages = messages;
        this.controller = controller;
        this.playCallback = v2;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_lecturer_send_audio;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isLecturerSendAudio();
    }

    @Override
    public void convert(ViewHolder holder, final CourseMessageEntity.ChatMessage message, final int position) {
        holder.setText(R.id.tv_nick_name, message.creator_nick_name);
        ImageView headImage = (ImageView) holder.getView(R.id.iv_head);
        final ImageView animView = (ImageView) holder.getView(R.id.iv_audio_player);
        ImageView unPlayIcon = (ImageView) holder.getView(R.id.iv_un_play);
        final ChatAudioTimeView audioView = (ChatAudioTimeView) holder.getView(R.id.ll_audio);
        final ChatAudioTimeView audioView2 = (ChatAudioTimeView) holder.getView(R.id.ll_audio2);
        ImageLoader.loadAvatar(MyApplication.getInstance(), message.creator_avatar_address, headImage);
        TextView identity = (TextView) holder.getView(R.id.tv_identity);
        LiveViewUtils.setTagStyle(identity, message.send_type, message.user_tag);

        // audio_time is read as milliseconds and rounded to the nearest second: "2499" gives 2 and
        // "2500" gives 3. A null or non-numeric value throws NumberFormatException during binding.
        int recordTime = (Integer.valueOf(message.audio_time) + 500) / 1000;
        holder.setText(R.id.tv_duration, String.format("%s\"", recordTime));
        audioView.setTime(recordTime);
        audioView2.setTime(recordTime);
        // The cast requires the second audio view's background to be a ClipDrawable; it is kept as
        // a tag on the voice view together with the animation view.
        final ClipDrawable clipDrawable = (ClipDrawable) audioView2.getBackground();
        final View voiceView = holder.getView(R.id.ll_audio);
        // Resets the animation to its first frame, since a recycled holder may still show another
        // message's playback frame.
        animView.setImageResource(R.mipmap.icon_bf01);
        // The unplayed marker is shown only on messages that the presenter does not count as the
        // current user's own.
        if (controller.isMyMessage(message)) {
            unPlayIcon.setVisibility(View.GONE);
        } else {
            unPlayIcon.setVisibility(View.VISIBLE);
        }
        voiceView.setOnClickListener(clickListener);
        // Tags are keyed by resource ids so that several values can ride on one view for the
        // shared click listener.
        voiceView.setTag(R.id.position, position);
        voiceView.setTag(R.id.message_path, message.m_path);
        voiceView.setTag(R.id.iv_audio_player, animView);
        voiceView.setTag(R.id.clip_drawable, clipDrawable);


        //消息发送状态
        View warnIcon = holder.getView(R.id.iv_warn);
        // The warning icon shares the listener, so it needs its own position tag.
        warnIcon.setTag(R.id.position, position);
        warnIcon.setOnClickListener(clickListener);

        View progressBar = holder.getView(R.id.progressBar);
        // State 1 shows the progress bar and state 2 shows the warning icon; state 0 hides both.
        // Any other value leaves whatever visibility the recycled view already had.
        if (message.m_state == 1) {
            warnIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (message.m_state == 0) {
            warnIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (message.m_state == 2) {
            warnIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        // A non-zero margin_top is used as a dp value; 0 falls back to a 15dp gap above the row.
        if (message.margin_top != 0) {
            layoutParams.setMargins(0, PriceUtil.dpToPx(MyApplication.getInstance(), message.margin_top), 0, 0);
        } else {
            layoutParams.setMargins(0, PriceUtil.dpToPx(MyApplication.getInstance(), 15.0F), 0, 0);
        }
        ImageView spare = (ImageView) holder.getView(R.id.iv_spare);
        // A new listener is made on each bind to capture this position; the message is looked up
        // again when the icon is tapped.
        spare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.showRewardDialog(view, messages.get(position), position);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The voice area and the warning icon take the same path and dispatch on the message
            // state. A sent message plays from either view, and a failed message opens the dialog
            // from either view. Taps on a message still sending (state 1) do nothing.
            switch (id) {
                case R.id.ll_audio:
                case R.id.iv_warn://消息状态
                    final int position = (int) v.getTag(R.id.position);
                    final CourseMessageEntity.ChatMessage message = messages.get(position);
                    switch (message.m_state) {
                        case 0:
                            // Playback reacts only when the recorder reports state 0; otherwise
                            // the tap is dropped. Both breaks leave the state switch.
                            if (AudioRecorderUtils.getInstance().getState() == 0) {
                                if (!TextUtils.isEmpty(message.m_path)) {
                                    // With a local path, tapping the file that is already playing
                                    // calls onLiveEnd. Any other file calls updateMessage with
                                    // true if a player exists, or false if none does.
                                    File f = AudioPlayerManager.getInstance().getPlayingFile();
                                    if (AudioPlayerManager.getInstance().getMediaPlayer() != null) {
                                        if (f != null && message.m_path.equals(f.getPath())) {//当前点击的文件跟播放的文件是同一个
                                            playCallback.onLiveEnd();
                                        } else {
                                            playCallback.updateMessage(message, 0, true);
                                        }
                                    } else {
                                        playCallback.updateMessage(message, 0, false);
                                    }
                                } else {
                                    // Without a local path, the presenter-side autoplay flag
                                    // decides the third argument.
                                    playCallback.updateMessage(message, 0, AudioPlayerManager.getInstance().isAutoPlay());
                                }
                                break;
                            }
                            break;
                        case 2://消息处于错误状态
                            List<String> dataList = new ArrayList<>();
                            dataList.add(context.getString(R.string.resend));
                            dataList.add(context.getString(R.string.delete));
                            // The dialog's indexes follow the order the items were added: 0
                            // resends and 1 deletes. Resend does nothing when no network is
                            // available.
                            DialogFactory.getInstance().showListDialog(context, null, dataList, which -> {
                                switch (which) {
                                    case 0:
                                        if (NetworkUtil.isNetworkAvailable()) {
                                            controller.resendAudio(message);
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
