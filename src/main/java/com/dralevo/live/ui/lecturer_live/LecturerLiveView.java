/*
 * Declares, as an extension of BasePresenter2, the chat-side operations of the lecturer live room.
 * Each takes either plain input (text, image paths, an audio file with AudioPPTParams) or a
 * CourseMessageEntity.ChatMessage already in the list. Beside the actions are three queries:
 * isUserBanned, isMyMessage and getCourseStatus.
 */
package com.dralevo.live.ui.lecturer_live;

import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.params.AudioPPTParams;
import com.talrera.common.xmpp.packet.Message;

import java.io.File;
import java.util.List;

/**
 * The chat side of the live room: sending, resending and deleting messages, bans and incoming IM
 * messages.
 */
public interface LecturerLiveView extends BasePresenter2{

    void sendLecturerText(String text);

    void sendStudentText(String text);

    void sendStudentQuestion(String text);

    void setUserBanned(CourseMessageEntity.ChatMessage item, boolean ban);

    boolean isUserBanned(CourseMessageEntity.ChatMessage item);

    String getCourseStatus();

    void refreshBanState(CourseMessageEntity.ChatMessage item);

    void sendImages(List<String> imagePaths);

    void sendAudio(File audio, List<AudioPPTParams> audioPPTParams);

    void uploadAudio(CourseMessageEntity.ChatMessage msg);

    void resendText(CourseMessageEntity.ChatMessage item);

    void resendImage(CourseMessageEntity.ChatMessage item);

    void resendAudio(CourseMessageEntity.ChatMessage item);

    void resendQuestionAudio(CourseMessageEntity.ChatMessage item);

    void showImagePreview(CourseMessageEntity.ChatMessage item);

    void deleteMessage(CourseMessageEntity.ChatMessage item);

    void setHistoryMode(boolean mode);

    /**
     * Takes a raw IM packet, unlike the other methods, which take ChatMessage items.
     */
    void onEventMessage(Message message);

    void downloadAudioIfNeeded(CourseMessageEntity.ChatMessage msg);

    boolean isMyMessage(CourseMessageEntity.ChatMessage item);
}
