/*
 * Draws the rows for student text and question messages in the interaction list. Each row is bound
 * from the presenter's pending-message list, and every bind re-reads the ban list from the cached
 * course info. Taps open a reply dialog and the ban label toggles a ban. A failed message's
 * warning icon offers resend or delete, and a long press offers copy. The tap listeners find their
 * message through a position tag set on the view. Banning queues an XMPP message in the shared
 * live data for the presenter's applyBan to match, and it posts an action_user_ban event carrying
 * BanParams.
 */
package com.dralevo.live.ui.lecturer_interact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.QuestionDialog;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.params.BanParams;
import com.dralevo.live.ui.lecturer_interact.InteractPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerLiveData;
import com.dralevo.live.ui.lecturer_live.msg.MsgUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InteractItemDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {
    /**
     * Taken once from presenter.getMessages(). The position tags index into it, so rows must be
     * laid out in this list's order.
     */
    private List<CourseMessageEntity.ChatMessage> messages;
    private InteractPresenter presenter;
    private String courseId;

    /**
     * Filled from liveData.isStudent(); it decides whether rows show the ban label and whether
     * tapping the content opens the reply dialog.
     */
    private boolean canManage;
    private Context context;
    private LecturerLiveData liveData;
    /**
     * Refreshed from the cached course info at the start of each bind. If no cached info exists it
     * keeps its previous value, and while it is null isBanned returns false.
     */
    private ArrayList<String> banUserIds;
    private String roomId;
    /**
     * Holds the response button of the row bound most recently; setResponseButtonState styles
     * whatever this field points to, so it is assigned before those calls.
     */
    private TextView responseButton;

    public InteractItemDelegate(Context context, InteractPresenter presenter) {
        this.presenter = presenter;
        this.context = context;
        messages = presenter.getMessages();
        liveData = presenter.getInteractData();
        this.courseId = liveData.getCourseId();
        this.roomId = liveData.getRoomId();
        canManage = liveData.isStudent();
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_iteraction;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        // Only student text and student question messages are drawn by this delegate.
        return item.isStudentText() || item.isStudentQuestions();
    }

    @Override
    public void convert(ViewHolder holder, final CourseMessageEntity.ChatMessage message, final int position) {
        // Re-reading each time means a ban list written back by the presenter shows up on the next
        // redraw.
        BaseEntity courseBaseEntity = ServiceProvider.getLiveApi().getCachedCourseInfo(this.courseId);
        if (courseBaseEntity != null && courseBaseEntity.res_data != null)
            this.banUserIds = (ArrayList<String>) ((CourseInfoEntity) courseBaseEntity.res_data).ban_user_id_list;

        ImageView ivAvatar = holder.getView(R.id.iv_avatar);
        ImageLoader.loadAvatar(MyApplication.getInstance(), message.creator_avatar_address, ivAvatar);
        // Text messages hide the question icon; any other message reaching here is a question and
        // shows it.
        if (message.isStudentText()) {
            ((ImageView) holder.getView(R.id.iv_questions)).setVisibility(View.GONE);
        } else {
            ((ImageView) holder.getView(R.id.iv_questions)).setVisibility(View.VISIBLE);
        }

        holder.setText(R.id.tv_name, message.creator_nick_name);
        holder.setText(R.id.tv_time, formatTime(message.create_time));
        RelativeLayout layoutState = holder.getView(R.id.rl_status);
        View divider = holder.getView(R.id.divider);
        // The first row has no divider above it.
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        // Both the ban label and the reply dialog use this value from bind time. The ban label
        // sends the opposite, so a banned user's label unbans.
        boolean isBan = isBanned(message.creator_id);

        TextView textBan = holder.getView(R.id.tv_ban);
        // When the course status is "2", no ban label is shown whatever the role.
        if ("2".equals(liveData.getCourseStatus())) {
            textBan.setVisibility(View.GONE);
        } else {
            if (canManage) {
                textBan.setVisibility(View.VISIBLE);
                textBan.setText(isBan ? R.string.baned : R.string.ban);
                textBan.setOnClickListener(v -> banUser(message, !isBan));
            } else {
                textBan.setVisibility(View.GONE);
            }
        }

        View.OnClickListener clickListener = v -> {
            showReplyDialog(message, isBan);
        };
        responseButton = holder.getView(R.id.tv_response);
        // With status "2", or for users who neither manage nor assist, the button appears only as
        // "replied" when message_status is "1", and it gets no tap listener. Managers and
        // assistants always see it, styled by the status and opening the reply dialog.
        if ("2".equals(liveData.getCourseStatus())) {
            responseButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message.message_status) && message.message_status.equals("1")) {
                responseButton.setVisibility(View.VISIBLE);
                setResponseButtonState(true);
            }
        } else if (canManage || liveData.isAssistant()) {
            responseButton.setVisibility(View.VISIBLE);
            setResponseButtonState("1".equals(message.message_status));
            responseButton.setOnClickListener(clickListener);
        } else {
            responseButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message.message_status) && message.message_status.equals("1")) {
                responseButton.setVisibility(View.VISIBLE);
                setResponseButtonState(true);
            }
        }
        holder.setText(R.id.tv_content, message.message);

        TextView tvContent = holder.getView(R.id.tv_content);
        // The shared long-click and warning listeners read this tag to find the message in
        // messages.
        tvContent.setTag(R.id.position, position);
        if (!"2".equals(liveData.getCourseStatus())) {
            if (canManage) {
                tvContent.setOnClickListener(clickListener);
            }
        }
        tvContent.setOnLongClickListener(longClickListener);
        ProgressBar progressBar = holder.getView(R.id.progressBar);
        ImageView ivWarn = holder.getView(R.id.iv_warn);
        ivWarn.setTag(R.id.position, position);
        // State 1 shows the progress bar, state 0 hides the whole status area, and state 2 shows
        // the warning icon.
        if (message.m_state == 1) {
            progressBar.setVisibility(View.VISIBLE);
            ivWarn.setVisibility(View.GONE);
            layoutState.setVisibility(View.VISIBLE);
        } else if (message.m_state == 0) {
            progressBar.setVisibility(View.GONE);
            ivWarn.setVisibility(View.GONE);
            layoutState.setVisibility(View.GONE);
        } else if (message.m_state == 2) {
            progressBar.setVisibility(View.GONE);
            ivWarn.setVisibility(View.VISIBLE);
            layoutState.setVisibility(View.VISIBLE);
        }

        ivWarn.setOnClickListener(warnClickListener);
    }

    private void showReplyDialog(CourseMessageEntity.ChatMessage message, boolean isBan) {
        QuestionDialog dialog = new QuestionDialog(context);
        dialog.setMessage(message, liveData.isStudent(), isBan);
        dialog.setOnRecordFinishListener(new QuestionDialog.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(File file, CourseMessageEntity.ChatMessage message) {
                // The recorded file becomes a question-audio message whose message_pos points at
                // the original message_imid. It is posted as an action_send_audio event and the
                // dialog closes.
                CourseMessageEntity.ChatMessage audioMessage = MsgUtils.getQuestionsAudio(file, message, liveData);
                audioMessage.message_pos = message.message_imid;
                EventBus.getDefault().post(new EventEntity("action_send_audio",
                        audioMessage));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Banning from the dialog follows the same banUser path as the row's ban label.
        dialog.setOnBanListener((msg, _isBan) -> {
            banUser(msg, _isBan);
        });
        dialog.show();
    }

    private void setResponseButtonState(boolean isReply) {
        // false gives the "interact" label in the primary colour; true gives "replied" in white on
        // the response background.
        if (isReply == false) {
            responseButton.setText(R.string.interact);
            responseButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            responseButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_dialog_spare));
        } else {
            responseButton.setText(R.string.replied);
            responseButton.setTextColor(Color.WHITE);
            responseButton.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_response_btn_bg));
        }
    }

    private View.OnClickListener warnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_warn:
                    int pos = (int) v.getTag(R.id.position);
                    LogUtil.debug("InteractItem", " 更改的position==>" + pos);
                    final CourseMessageEntity.ChatMessage message = messages.get(pos);
                    // Only a failed message (state 2) opens the menu. Choosing resend does nothing
                    // without a network, and choosing delete goes to presenter.removeMessage.
                    switch (message.m_state) {
                        case 2:
                            List<String> items = new ArrayList<>();
                            items.add(context.getString(R.string.resend));
                            items.add(context.getString(R.string.delete));
                            DialogFactory.getInstance().showListDialog(context, null, items, index -> {
                                switch (index) {
                                    case 0:
                                        if (NetworkUtil.isNetworkAvailable()) {
                                            presenter.resendMessage(message);
                                        }
                                        break;
                                    case 1:
                                        presenter.removeMessage(message);
                                        break;
                                }
                            });
                            break;

                    }

                    break;
            }
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int pos = (int) v.getTag(R.id.position);
            final CourseMessageEntity.ChatMessage message = messages.get(pos);

            List<String> items = new ArrayList<>();
            items.add(context.getString(R.string.copy));

            DialogFactory.getInstance().showListDialog(context, null, items, index -> {
                switch (index) {
                    case 0:
                        KeyboardUtil.copyToClipboard(message.message);
                        break;
                }
            });

            // Returning false leaves the long press unconsumed, so the view's other touch handling
            // still runs after the copy menu opens.
            return false;
        }
    };

    private boolean isBanned(String creator_id) {
        // Linear search of the cached ban list; false when no list has been read.
        return banUserIds != null && banUserIds.indexOf(creator_id) != -1;
    }

    private void banUser(CourseMessageEntity.ChatMessage message, boolean isBan) {
        // The ban message is kept in the live data's XMPP list so the presenter's applyBan can
        // match the reply with the same newsId and then update the cached ban list.
        com.talrera.common.xmpp.packet.Message msg = MsgUtils.sendBan(message.creator_nick_name, courseId, message.creator_id, roomId, isBan);
        liveData.getXmppMessages().add(msg);
        EventBus.getDefault().post(new EventEntity("action_user_ban", new BanParams(message.creator_nick_name, message.creator_id, isBan)));

    }


    private String formatTime(long time) {
        // DateUtils.isToday takes milliseconds, so create_time is treated as epoch millis. Today's
        // and yesterday's messages get a word prefix with the empty pattern, and older ones use
        // the year_time_format pattern.
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.today) + TimeUtils.formatTime(time, "");
        } else if (TimeUtils.isYesterday(time)) {
            return context.getString(R.string.yesterday) + TimeUtils.formatTime(time, "");
        } else {
            return TimeUtils.formatTime(time, context.getString(R.string.year_time_format));
        }
    }


}
