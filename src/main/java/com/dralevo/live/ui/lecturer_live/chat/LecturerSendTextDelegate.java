/*
 * Binds the lecturer's own outgoing text messages in the chat list: message text, nickname,
 * identity tag, avatar, a send-state indicator and a top margin. Each bind stores the row's
 * position as a view tag. The shared click and long-click listeners read that tag back to look the
 * message up in the same list the adapter displays. A failed message offers resend or delete
 * through the chat presenter, a long press offers copying the text, and the spare icon opens the
 * adapter's reward dialog.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_live.LecturerChatPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerMessageAdapter;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.LiveViewUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.PriceUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LecturerSendTextDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    private final LecturerMessageAdapter parent;
    private final Context context;
    /**
     * Same list the adapter renders. Positions saved in view tags index into it, so they stay
     * valid only until the list changes and the rows are rebound.
     */
    private final List<CourseMessageEntity.ChatMessage> messages;
    private final LecturerChatPresenter actionListener;
    private final int maxBubbleWidth;

    public LecturerSendTextDelegate(LecturerMessageAdapter parent, Context context, List<CourseMessageEntity.ChatMessage> messages, LecturerChatPresenter actionListener) {
        this.parent = parent;
        this.context = context;
        this.messages = messages;
        this.actionListener = actionListener;

        // Computed once per delegate as screen width minus 127 dp. For example, with a 1080 px
        // wide screen where 127 dp comes to 381 px, bubbles are capped at 699 px.
        maxBubbleWidth = PriceUtil.getScreenWidth(MyApplication.getInstance()) - PriceUtil.dp2px(MyApplication.getInstance(), 127f);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_lecturer_send_text;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isLecturerSendTextItem();
    }

    @Override
    public void convert(ViewHolder holder, final CourseMessageEntity.ChatMessage s, int position) {
        holder.setText(R.id.tv_msg, s.message);
        holder.setText(R.id.tv_nick_name, s.creator_nick_name);
        TextView tv_identity = holder.getView(R.id.tv_identity);
        LiveViewUtils.setTagStyle(tv_identity, s.send_type, s.user_tag);
        TextView textView = holder.getView(R.id.tv_msg);
        textView.setMaxWidth(maxBubbleWidth);
        // The listeners are shared by all rows, so the position tag is how they tell which message
        // was tapped.
        textView.setTag(R.id.position, position);
        textView.setOnClickListener(clickListener);
        textView.setOnLongClickListener(longClickListener);

        ImageView imageView = holder.getView(R.id.iv_head);
        ImageView imageWarn = holder.getView(R.id.iv_warn);
        imageWarn.setTag(R.id.position, position);
        imageWarn.setOnClickListener(clickListener);
        ImageLoader.loadAvatar(MyApplication.getInstance(), s.creator_avatar_address, imageView);
        ProgressBar progressBar = holder.getView(R.id.progressBar);
        // State 1 shows the spinner, 0 hides both indicators and 2 shows the warning icon; any
        // other value leaves both views as a previous binding set them.
        if (s.m_state == 1) {
            imageWarn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (s.m_state == 0) {
            imageWarn.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else if (s.m_state == 2) {
            imageWarn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        // A margin_top of 0 means no custom spacing and falls back to 15 dp, so a zero gap cannot
        // be requested through this field.
        if (s.margin_top != 0) {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), s.margin_top), 0, 0);
        } else {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), 15f), 0, 0);
        }

        // The lambda captures this bind's position and re-reads messages at tap time; parent is
        // null-checked because the constructor accepts any adapter reference.
        holder.getView(R.id.iv_spare).setOnClickListener(v -> {
            if (parent != null) {
                parent.showRewardDialog(v, messages.get(position), position);
            }
        });
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_msg:
                case R.id.iv_warn:
                    int pos = (int) v.getTag(R.id.position);
                    final CourseMessageEntity.ChatMessage item = messages.get(pos);
                    // Only the failed state (2) reacts; taps on sending or sent messages do
                    // nothing.
                    switch (item.m_state) {
                        // failed to send: offer resend or delete
                        case 2:
                            List<String> list = new ArrayList<>();
                            list.add(context.getString(R.string.resend));
                            list.add(context.getString(R.string.delete));
                            DialogFactory.getInstance().showListDialog(context, null, list, which -> {
                                switch (which) {
                                    case 0:
                                        // Resend is skipped without feedback when the network is
                                        // down. Delete is handed to the presenter rather than
                                        // removing the row here.
                                        if (NetworkUtil.isConnected())
                                            actionListener.resendText(item);
                                        break;
                                    case 1:
                                        actionListener.deleteMessage(item);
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
            final CourseMessageEntity.ChatMessage item = messages.get(pos);
            final List<String> list = new ArrayList<>();
            list.add(context.getString(R.string.copy));
            DialogFactory.getInstance().showListDialog(context, null, list, which -> {
                switch (which) {
                    case 0:
                        KeyboardUtil.copyToClipboard(item.message);
                        break;
                }
            });
            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    };
}
