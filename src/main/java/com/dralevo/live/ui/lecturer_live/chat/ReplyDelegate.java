/*
 * Binds lecturer replies and lecturer interactions in a multi-type chat list. Each row shows the
 * quoted question, parsed from the message's embedded JSON, above the lecturer's audio answer.
 * Interactions widen the question text and hide the two reply icons. Audio duration, send state,
 * top margin and the reward icon work as in the other send delegates. A tap on a sent answer
 * starts or stops playback through the View2 callback with no recorder check. A tap on a failed
 * answer offers resend through resendQuestionAudio or delete.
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
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.ui.lecturer_live.LecturerChatPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerLiveContract;
import com.dralevo.live.ui.lecturer_live.LecturerMessageAdapter;
import com.dralevo.live.util.AudioPlayerManager;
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

public class ReplyDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {
    private final Context                     context;
    private final LecturerChatPresenter       controller;
    private final LecturerMessageAdapter      callback;
    private final List<CourseMessageEntity.ChatMessage> messages;
    private final LecturerLiveContract.View2  playCallback;
    private final int                         maxWidth;
    private final int                         maxWidthInteraction;

    public ReplyDelegate(LecturerMessageAdapter callback, LecturerLiveContract.View2 v2, Context context, List<CourseMessageEntity.ChatMessage> messages, LecturerChatPresenter controller) {
        this.callback = callback;
        this.context = context;
        this.messages = messages;
        this.controller = controller;
        this.playCallback = v2;
        // Question text widths are the screen width minus fixed dp allowances. On a 1080px screen
        // at density 3, that gives 1080-576=504 for replies and 1080-486=594 for interactions,
        // whose two icons are hidden.
        int sw = PriceUtil.getScreenWidth(MyApplication.getInstance());
        this.maxWidth = sw - PriceUtil.dpToPx(MyApplication.getInstance(), 192.0F);
        this.maxWidthInteraction = sw - PriceUtil.dpToPx(MyApplication.getInstance(), 162.0F);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_lecturer_reply;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isLecturerReply() || item.isLecturerInteraction();
    }

    @Override
    public void convert(ViewHolder holder, final CourseMessageEntity.ChatMessage message, final int position) {
        /**
         *    <!-- 头像、昵称-->
         <!-- 问题文本-->
         <!-- 问答的音频、回复的音频-->
         <!--消息状态-->
         *
         */
        ImageView head_iv = (ImageView) holder.getView(R.id.iv_head);
        ImageLoader.loadAvatar(context, message.creator_avatar_address, head_iv);
        holder.setText(R.id.tv_nick_name, message.creator_nick_name);

        /***********问答文本**********/
        final CourseMessageEntity.ChatMessage question = JsonUtils.fromJson(message.message_question, CourseMessageEntity.ChatMessage.class);
        TextView questionsTextView = (TextView) holder.getView(R.id.tv_questions_text);
        TextView questionsNickName = (TextView) holder.getView(R.id.tv_questions_nike_name);

        final ImageView animView = (ImageView) holder.getView(R.id.iv_audio_player);
        final ChatAudioTimeView audioView = (ChatAudioTimeView) holder.getView(R.id.ll_audio);
        final ChatAudioTimeView audioView2 = (ChatAudioTimeView) holder.getView(R.id.ll_audio2);
        ImageView daIcon = (ImageView) holder.getView(R.id.iv_da);
        ImageView wentiIcon = (ImageView) holder.getView(R.id.iv_wenti);
        ImageView unPlayIcon = (ImageView) holder.getView(R.id.iv_un_play);

        TextView identity = (TextView) holder.getView(R.id.tv_identity);
        LiveViewUtils.setTagStyle(identity, message.send_type, message.user_tag);

        // A null question clears both fields, so a recycled row does not keep an earlier question.
        if (question != null) {
            questionsTextView.setText(question.message);//问题内容
            // The question's author is shown with an "@" prefix, e.g. "@Alice".
            String nickName = String.format("@%s", question.creator_nick_name);
            questionsNickName.setText(nickName);
        } else {
            questionsTextView.setText("");
            questionsNickName.setText("");
        }
        // Width and icon visibility are set in both branches because replies and interactions
        // share this layout and its recycled holders.
        if (message.isLecturerInteraction()) {
            questionsTextView.setMaxWidth(maxWidthInteraction);
            daIcon.setVisibility(View.GONE);
            wentiIcon.setVisibility(View.GONE);
        } else {
            questionsTextView.setMaxWidth(maxWidth);
            daIcon.setVisibility(View.VISIBLE);
            wentiIcon.setVisibility(View.VISIBLE);
        }
        // Milliseconds rounded to the nearest second: "1500" gives 2 and "1499" gives 1. A null or
        // non-numeric value throws NumberFormatException.
        int recordTime = (Integer.valueOf(message.audio_time) + 500) / 1000;//问答的语音时长
        holder.setText(R.id.tv_duration, String.format("%s\"", recordTime));
        audioView.setTime(recordTime);
        audioView2.setTime(recordTime);
        // The cast requires the second audio view's background to be a ClipDrawable; it is stored
        // as a tag with the animation view.
        final ClipDrawable clipDrawable = (ClipDrawable) audioView2.getBackground();
        final View voiceView = holder.getView(R.id.ll_audio);
        animView.setImageResource(R.mipmap.icon_bf01);
        // The unplayed marker is hidden for the current user's own messages.
        if (controller.isMyMessage(message)) {
            unPlayIcon.setVisibility(View.GONE);
        } else {
            unPlayIcon.setVisibility(View.VISIBLE);
        }

        //设置点击播放音频监听器
        voiceView.setTag(R.id.position, position);
        voiceView.setOnClickListener(clickListener);
        voiceView.setTag(R.id.message_path, message.m_path);
        voiceView.setTag(R.id.iv_audio_player, animView);
        voiceView.setTag(R.id.clip_drawable, clipDrawable);

        //消息发送状态
        View warnIcon = holder.getView(R.id.iv_warn);
        // The warning icon shares the click listener and needs its own position tag.
        warnIcon.setTag(R.id.position, position);
        warnIcon.setOnClickListener(clickListener);

        View progressBar = holder.getView(R.id.progressBar);
        // State 1 shows the progress bar, state 2 the warning icon, and state 0 neither. Other
        // values keep the recycled visibility.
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
        // A non-zero margin_top is applied in dp; 0 falls back to 15dp.
        if (message.margin_top != 0) {
            layoutParams.setMargins(0, PriceUtil.dpToPx(MyApplication.getInstance(), message.margin_top), 0, 0);
        } else {
            layoutParams.setMargins(0, PriceUtil.dpToPx(MyApplication.getInstance(), 15.0F), 0, 0);
        }
        ImageView spare = (ImageView) holder.getView(R.id.iv_spare);
        // The listener captures this bind's position and looks the message up in the shared list
        // when the icon is tapped.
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
            switch (id) {
                // The voice area and the warning icon share this path; the message state alone
                // picks what happens, and state 1 taps are ignored.
                case R.id.ll_audio:
                case R.id.iv_warn://消息状态
                    final int position = (int) v.getTag(R.id.position);
                    final CourseMessageEntity.ChatMessage message = messages.get(position);
                    switch (message.m_state) {
                        case 0:
                            //开始播放音频
                            if (!TextUtils.isEmpty(message.m_path)) {
                                // Unlike audio sends, playback here does not wait for the recorder
                                // to be idle. Tapping the file already playing calls onLiveEnd;
                                // another file calls updateMessage with true if a player exists,
                                // otherwise false.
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
                                // Without a local path, the player's autoplay flag is passed
                                // through.
                                playCallback.updateMessage(message, 0, AudioPlayerManager.getInstance().isAutoPlay());
                            }
                            break;
                        case 2://消息处于错误状态
                            List<String> dataList = new ArrayList<>();
                            dataList.add(context.getString(R.string.resend));
                            dataList.add(context.getString(R.string.delete));
                            // Index 0 resends the question audio only when a network is available;
                            // index 1 deletes the message.
                            DialogFactory.getInstance().showListDialog(context, null, dataList, which -> {
                                switch (which) {
                                    case 0:
                                        if (NetworkUtil.isNetworkAvailable()) {
                                            controller.resendQuestionAudio(message);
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
