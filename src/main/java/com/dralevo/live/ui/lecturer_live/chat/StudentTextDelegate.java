/*
 * Binds students' text messages in the lecturer's chat: avatar, nickname, text with a width cap,
 * and a send-state indicator. Every bind stores the row position as a tag on the text, avatar and
 * warning views. The shared listeners read it back to find the message in the list shared with the
 * adapter. Tapping a failed message offers resend or delete, tapping the avatar offers banning or
 * unbanning the sender, and a long press on the text offers copying it.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.OptionClickListener;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_live.LecturerChatPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerMessageAdapter;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.PriceUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StudentTextDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    private final LecturerMessageAdapter host;
    private final Context context;
    private final List<CourseMessageEntity.ChatMessage> messages;
    private final LecturerChatPresenter presenter;
    private final int maxTextWidth;

    public StudentTextDelegate(LecturerMessageAdapter host, Context context, List<CourseMessageEntity.ChatMessage> messages, LecturerChatPresenter presenter) {
        this.host = host;
        this.context = context;
        this.messages = messages;
        this.presenter = presenter;
        // Fixed at construction as screen width minus 122 dp, so on a 1080 px screen where 122 dp
        // is 366 px, text is capped at 714 px.
        maxTextWidth = PriceUtil.getScreenWidth(MyApplication.getInstance()) - PriceUtil.dp2px(MyApplication.getInstance(), 122f);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_student_text;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isStudentText();
    }

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage s, int position) {
        ImageView imageView = holder.getView(R.id.iv_head);
        ImageLoader.loadAvatar(context, s.creator_avatar_address, imageView);
        holder.setText(R.id.tv_text, s.message);
        holder.setText(R.id.tv_nick_name, s.creator_nick_name);
        TextView textView = holder.getView(R.id.tv_text);
        textView.setMaxWidth(maxTextWidth);

        // The same position tag is read by both listeners; it stays correct only until messages is
        // changed without rebinding.
        textView.setTag(R.id.position, position);
        textView.setOnClickListener(clickListener);
        imageView.setTag(R.id.position, position);
        imageView.setOnClickListener(clickListener);
        // Only the text view gets the long-click listener; the avatar and warning icon respond to
        // taps only.
        textView.setOnLongClickListener(longClickListener);
        ImageView imageWarn = holder.getView(R.id.iv_warn);
        imageWarn.setTag(R.id.position, position);
        imageWarn.setOnClickListener(clickListener);
        ProgressBar progressBar = holder.getView(R.id.progressBar);
        // 1 shows the spinner, 0 hides both and 2 shows the warning; other values keep the
        // visibilities of whatever message this recycled row showed before.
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

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_text:
                case R.id.iv_warn:
                    int pos = (int) v.getTag(R.id.position);
                    final CourseMessageEntity.ChatMessage item = messages.get(pos);
                    // Only failed messages (state 2) react to a tap on the text or warning icon.
                    switch (item.m_state) {
                        // failed to send: offer resend or delete
                        case 2:
                            List<String> list = new ArrayList<>();
                            list.add(context.getString(R.string.resend));
                            list.add(context.getString(R.string.delete));
                            // The option index the dialog reports, 0 for resend and 1 for delete,
                            // follows the order the strings were added.
                            DialogFactory.getInstance().showListDialog(context, null, list, new OptionClickListener() {
                                @Override
                                public void onClick(int position) {
                                    switch (position) {
                                        case 0:
                                            // Resend needs a connection and otherwise does
                                            // nothing.
                                            if (NetworkUtil.isConnected())
                                                presenter.resendText(item);
                                            break;
                                        case 1:
                                            // Unlike the lecturer's own messages, deletion here
                                            // removes the entry from the shared list directly and
                                            // redraws the whole adapter, with no presenter call.
                                            // pos was captured when the dialog opened, so it must
                                            // still point at this item.
                                            messages.remove(pos);
                                            host.notifyDataSetChanged();
                                            break;
                                    }
                                }
                            });
                            break;
                    }

                    break;
                case R.id.iv_head:
                    // Course status "2" disables banning. Otherwise the dialog hint depends on the
                    // sender's ban state read now, and confirming flips it.
                    if (!"2".equals(presenter.getCourseStatus())) {
                        int position = (int) v.getTag(R.id.position);
                        final CourseMessageEntity.ChatMessage item1 = messages.get(position);
                        final boolean b = presenter.isUserBanned(item1);
                        String hint = b ? "解除该用户禁言" : "禁言后该用户在此课程中无法再发言";
                        DialogFactory.getInstance().showActionDialogWithCallback(context, null, hint, "取消", "确定", new OptionClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        presenter.setUserBanned(item1, !b);
                                        break;
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * A long press on the text offers a single copy option that puts the message text on the
     * clipboard.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag(R.id.position);
            final CourseMessageEntity.ChatMessage item = messages.get(position);
            List<String> list = new ArrayList<>();
            list.add(context.getString(R.string.copy));
            DialogFactory.getInstance().showListDialog(context, null, list, new OptionClickListener() {
                @Override
                public void onClick(int position) {
                    switch (position) {
                        case 0:
                            KeyboardUtil.copyToClipboard(item.message);
                            break;
                    }
                }
            });
            // Returns false, leaving the long press reported as unconsumed.
            return false;
        }
    };
}
