/*
 * Declares the contract between the lecturer live screen's view and its presenter. View2 lists the
 * display callbacks a presenter can drive: course status, titles, notices, messages, loading and
 * recording state, toasts, counts and image previews. Presenter adds message sending, three
 * separate loads for history, newer and pending messages, and stopping playback on top of
 * BasePresenter2. OnCompleteListener is a plain no-argument completion callback.
 */
package com.dralevo.live.ui.lecturer_live;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;

import java.util.List;

/**
 * Describe: 直播界面契约类
 */
public interface LecturerLiveContract {

    interface OnCompleteListener{
        void onComplete();
    }

    interface View2 extends BaseView {

        void showCourseStatus(String status);

        void setListPosition(int position);

        void setLoading(boolean loading);

        void showPptImage(String message);

        void showCommentCount(int unread);

        void showTitle(String title);

        void showTeacherName(String courseType);

        void showNotice(String notice1);

        void showQuestion(String question1);

        void refreshList();

        void scrollToBottom();

        void dismissDialog();

        void showMessage(CourseMessageEntity.ChatMessage chatMessage);

        void showReward(CourseInfoEntity.Reward reward);

        void refreshStudentPreview(boolean notifyStudentMessage);

        void showToast(String toast);

        void setInteractEnabled(boolean enabled);

        void setRecording(boolean recording);

        void showStatus(String status);

        void onLiveStart();

        void onLiveEnd();

        void hideLoading();

        void showEmpty();

        /**
         * Passes one message together with an int and a boolean that the implementing view
         * interprets.
         */
        void updateMessage(CourseMessageEntity.ChatMessage chatMessage, int i, boolean b);

        void showUnreadCount(int unreadCount);

        /**
         * Hands over the message with a ban flag, so the view gets both in one call.
         */
        void updateMessageStatus(CourseMessageEntity.ChatMessage msg, boolean isBanned);

        /**
         * Receives the image paths to preview, together with the index of the tapped image.
         */
        void showAudioReadList(List<String> imagePaths, int position);
    }

    interface Presenter extends BasePresenter2{

        /**
         * The type is a caller-chosen string; the contract itself places no limit on its values.
         */
        void sendMessage(String content, String type);

        void loadHistoryMessages();

        void loadNewerMessages();

        void loadPendingMessages();

        void stopPlayer();
    }
}
