/*
 * Previews the first few entries of a chat message list in a RecyclerView, showing each message's
 * text and avatar and marking student questions with an icon.
 */
package com.dralevo.live.ui.lecturer_live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.util.ImageLoader;

import java.util.List;

class StudentChatPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private       Context                     context;
    private final List<CourseMessageEntity.ChatMessage> messages;

    StudentChatPreviewAdapter(Context context, List<CourseMessageEntity.ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_student_chat, parent, false);
        return new StudentChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates StudentChatViewHolder.
        StudentChatViewHolder studentHolder = (StudentChatViewHolder) holder;
        CourseMessageEntity.ChatMessage message = messages.get(position);
        studentHolder.contentText.setText(message.message);
        ImageLoader.loadAvatar(context, message.creator_avatar_address, studentHolder.headImage);
        // Visibility is set in both branches because holders are recycled and may still show the
        // icon from an earlier message.
        if (message.isStudentQuestions()) {
            studentHolder.questionsIcon.setVisibility(View.VISIBLE);
        } else {
            studentHolder.questionsIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the preview at three rows: 5 messages give 3 rows, 2 messages give 2, and later
        // messages are never bound.
        return messages.size() <= 3 ? messages.size() : 3;
    }

    private class StudentChatViewHolder extends RecyclerView.ViewHolder {
        private final TextView  contentText;
        private final ImageView headImage;
        private final ImageView questionsIcon;

        StudentChatViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.tv_text);
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            questionsIcon = (ImageView) view.findViewById(R.id.iv_questions);
        }
    }
}
