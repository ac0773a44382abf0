/*
 * Defines both sides of the lecturer interaction screen. The presenter loads, sends, resends and
 * removes messages and takes ban settings. The view shows empty, error and loading states and
 * reacts to loaded messages and course end.
 */
package com.dralevo.live.ui.lecturer_interact;

import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;
import com.dralevo.live.params.BanParams;
import com.talrera.common.xmpp.packet.Message;

interface LecturerInteractContract {
    interface Presenter extends BasePresenter2 {

        /**
         * The activity calls this from onLoadMoreRequested for each further page.
         */
        void loadMessages(String courseId);

        void onEventMessage(Message msg);

        void removeMessage(CourseMessageEntity.ChatMessage message);

        void resendMessage(CourseMessageEntity.ChatMessage message);

        void sendTextMessage(String content);

        void sendQuestion(String content);

        void setBanParams(BanParams banParams);
    }

    interface View2 extends BaseView {

        void showEmptyView(boolean visible);

        void showErrorView(boolean visible);

        void showLoading(boolean visible);

        /**
         * Called after the message list changes, so the view can redraw and drop the footer when
         * no more pages exist.
         */
        void onMessagesLoaded();

        void onCourseFinished();
    }

}
