/*
 * Binds a student's question row for the lecturer, with avatar, nickname and text, and lets the
 * lecturer act on the asker. Each bind tags the question block and avatar with the row position.
 * The shared click listener reads the tag back and looks the message up in the adapter's list. It
 * then either opens a ban or unban confirmation or asks the presenter to refresh the asker's ban
 * state.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_live.LecturerChatPresenter;
import com.dralevo.live.ui.lecturer_live.LecturerMessageAdapter;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.PriceUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class StudentQuestionsDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    private final LecturerMessageAdapter host;
    private final Context context;
    private final List<CourseMessageEntity.ChatMessage> messages;
    private final LecturerChatPresenter presenter;
    private final int maxTextWidth;

    public StudentQuestionsDelegate(LecturerMessageAdapter host, Context context, List<CourseMessageEntity.ChatMessage> messages, LecturerChatPresenter presenter) {
        this.host = host;
        this.context = context;
        this.messages = messages;
        this.presenter = presenter;
        // Screen width minus 180 dp, computed once. The text column here is narrower than in the
        // plain student text row, which subtracts 122 dp.
        maxTextWidth = PriceUtil.getScreenWidth(MyApplication.getInstance()) - PriceUtil.dp2px(MyApplication.getInstance(), 180f);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_student_questions;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isStudentQuestions();
    }

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage s, int position) {
        View ll_questions = holder.getView(R.id.ll_questions);
        ImageView imageView = holder.getView(R.id.iv_head);
        TextView questions = holder.getView(R.id.tv_text);
        TextView nick_name = holder.getView(R.id.tv_nick_name);
        ImageLoader.loadAvatar(context, s.creator_avatar_address, imageView);
        nick_name.setText(s.creator_nick_name);
        questions.setText(s.message);
        questions.setMaxWidth(maxTextWidth);

        // Positions are tagged because one listener serves every row. They index into messages, so
        // they match only while the list is unchanged since binding.
        ll_questions.setTag(R.id.position, position);
        ll_questions.setOnClickListener(clickListener);
        imageView.setTag(R.id.position, position);
        imageView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            final CourseMessageEntity.ChatMessage item = messages.get(position);
            switch (v.getId()) {
                case R.id.iv_head:
                    // Ban actions are offered only while the course status is not the string "2";
                    // with status "2", a tap on the avatar does nothing.
                    if (!"2".equals(presenter.getCourseStatus())) {
                        // The current ban state is read when the dialog opens, and confirming sets
                        // the opposite state; the hint text differs for the two cases.
                        final boolean b = presenter.isUserBanned(item);
                        String hint = b ? "解除该用户禁言" : "禁言后该用户在此课程中无法再发言";
                        DialogFactory.getInstance().showActionDialogWithCallback(context, null, hint, "取消", "确定", which -> {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    presenter.setUserBanned(item, !b);
                                    break;
                            }
                        });
                    }
                    break;
                case R.id.ll_questions:
                    // A tap on the question block only asks the presenter to refresh this asker's
                    // ban state.
                    presenter.refreshBanState(item);
                    break;
            }
        }
    };
}
