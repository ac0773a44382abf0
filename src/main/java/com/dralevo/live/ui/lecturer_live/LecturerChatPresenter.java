/*
 * Drives the lecturer's live chat. It builds outgoing text, image and audio messages, appends
 * lecturer messages to the session's history list, sends them to the room and schedules a timeout
 * for each. Student messages go to the front of the session's pending list instead. Incoming XMPP
 * packets enter through onEventMessage, which passes each packet to five handlers: four parse the
 * JSON body for a message type, and one matches server acks. Shared state lives mostly on the
 * session: history, pending, playlist, banned ids and read-audio ids. Images upload one at a time
 * through imageUploadQueue, which advances on each ack or skipped upload. Message state 1 means
 * sending, 0 means confirmed by an ack, and 2 means failed.
 */
package com.dralevo.live.ui.lecturer_live;

import android.text.TextUtils;

import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.entity.BaseMsgEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.locale.MessageTimeoutManager;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.ui.lecturer_interact.model.InteractData;
import com.dralevo.live.ui.lecturer_live.msg.LecturerBan;
import com.dralevo.live.ui.lecturer_live.msg.MsgUtils;
import com.dralevo.live.util.AudioRecorderUtils;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.util.upload.UploadEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 讲座聊天交互组件。
 *
 * 负责消息发送与重发、XMPP 事件处理、禁言、历史记录 / 待提问管理。
 */
public class LecturerChatPresenter extends BasePresenter implements LecturerLiveView {

    /**
     * Receives every UI update. Callbacks from io and computation work reach it after observeOn
     * switches them to the main thread scheduler.
     */
    private final LecturerLiveContract.View2 view;
    private final CourseApiImpl liveController;
    private final LecturerLiveData session;
    private final SchedulerProvider schedulers;
    /**
     * Copied from the session once, in the constructor. Every course-id check in this class uses
     * this copy, not a fresh read from the session.
     */
    private final String courseId;

    /**
     * Serial queue of image messages. Its head is the image being uploaded or waiting for its ack.
     * Items are removed only from the head, either when an ack arrives or when an upload is
     * skipped.
     */
    private List<CourseMessageEntity.ChatMessage> imageUploadQueue = new ArrayList<>();

    /**
     * Count of new lecturer-side messages that arrived while history mode was off. It is separate
     * from session.unreadCount, which counts student questions.
     */
    private int unreadCount = 0;
    /**
     * Set by setHistoryMode. Its value is passed to setInteractEnabled whenever an incoming
     * message is appended.
     */
    private boolean historyMode = false;

    LecturerChatPresenter(LecturerLiveContract.View2 view, CourseApiImpl liveController, SchedulerProvider schedulers, LecturerLiveData session) {
        this.schedulers = schedulers;
        this.liveController = liveController;
        this.view = view;
        this.courseId = session.getCourseId();
        this.session = session;
    }

    // ── 消息发送 ──────────────────────────────────────────────

    @Override
    public void sendLecturerText(String text) {
        // Course status "2" means the course has ended. Every
        // lecturer send and resend checks it first.
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            // Builds the message from the text and session data, sends it to the room and starts
            // its timeout. Only then is it added locally, where it waits for an ack in state 1.
            CourseMessageEntity.ChatMessage msg = MsgUtils.getChatMessage(text, session);
            MsgUtils.sendMsg(msg, session.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(msg);
            // addLocalMessage may first append a time divider, so history can grow by one or two
            // entries. The ack handler later finds this message in history by message_imid.
            addLocalMessage(msg, true);

            view.scrollToBottom();
            view.setLoading(true);
        }
    }

    @Override
    public void sendStudentText(String text) {
        // Student sends are blocked by the ban flag rather than by course status. They go to the
        // pending list, not to history.
        if (session.isBanned()) {
            view.showToast(view.getString(R.string.is_ban_tip));
        } else {
            CourseMessageEntity.ChatMessage msg = MsgUtils.getSMessage(text, courseId);
            MsgUtils.sendMsg(msg, session.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(msg);
            // Puts the message at the front of the pending list and bumps the session question
            // counter. The ack handler searches the pending list too, so this message can still be
            // confirmed.
            prependQuestion(msg);
        }
    }

    @Override
    public void sendStudentQuestion(String text) {
        if (session.isBanned()) {
            view.showToast(view.getString(R.string.is_ban_tip));
        } else {
            CourseMessageEntity.ChatMessage msg = MsgUtils.getSQMessage(text, courseId);
            MsgUtils.sendMsg(msg, session.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(msg);
            prependQuestion(msg);
        }
    }

    @Override
    public void setUserBanned(CourseMessageEntity.ChatMessage item, boolean ban) {
        // The local banned-id collection is updated before the broadcast, so isUserBanned and
        // refreshBanState reflect the change immediately, whatever happens to the broadcast.
        if (ban) {
            session.getBannedUserIds().add(item.creator_id);
        } else {
            session.getBannedUserIds().remove(item.creator_id);
        }
        // Broadcasts the ban or unban to the room with the user's nick, course id and user id.
        MsgUtils.sendBan(item.creator_nick_name, courseId, item.creator_id, session.getRoomId(), ban);
    }

    @Override
    public boolean isUserBanned(CourseMessageEntity.ChatMessage item) {
        return session.getBannedUserIds().contains(item.creator_id);
    }

    @Override
    public String getCourseStatus() {
        return session.getCourseStatus();
    }

    @Override
    public void refreshBanState(CourseMessageEntity.ChatMessage item) {
        view.updateMessageStatus(item, isUserBanned(item));
    }

    @Override
    public void sendImages(List<String> imagePaths) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            // Every path becomes a local image message that is shown straight away. Uploading
            // starts only after all of them are appended, so they appear in the order given.
            List<CourseMessageEntity.ChatMessage> messageList = new ArrayList<>();
            for (String path : imagePaths) {
                CourseMessageEntity.ChatMessage msg = MsgUtils.getChatImage(path, session);
                addLocalMessage(msg, true);
                messageList.add(msg);
            }
            view.scrollToBottom();
            view.setLoading(true);
            // An empty path list still sets loading and requests a token, but it adds nothing to
            // the queue.
            uploadImagesThenAdd(messageList);
        }
    }

    @Override
    public void sendAudio(File audio, List<AudioPPTParams> audioPPTParams) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            // The file duration is converted to a String and stored in the message together with
            // the PPT page parameters.
            CourseMessageEntity.ChatMessage msg = MsgUtils.getChatAudio(audio.getPath(),
                    String.valueOf(AudioRecorderUtils.getInstance().getFileDuration(audio)), session, audioPPTParams);
            addLocalMessage(msg, true);
            view.scrollToBottom();
            view.setLoading(true);
            uploadAudioThenSend(msg);
        }
    }

    /**
     * Takes a message that was built elsewhere, appends it to history, then uploads it and sends
     * it. It follows the same flow as sendAudio.
     */
    @Override
    public void uploadAudio(CourseMessageEntity.ChatMessage msg) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            addLocalMessage(msg, true);
            view.scrollToBottom();
            view.setLoading(true);
            uploadAudioThenSend(msg);
        }
    }

    // ── 消息重发 ──────────────────────────────────────────────

    @Override
    public void resendText(CourseMessageEntity.ChatMessage item) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            // State 1 puts the message back into the sending state. It is already in history, so
            // it is not added again.
            item.m_state = 1;
            MsgUtils.sendMsg(item, session.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(item);
            view.scrollToBottom();
        }
    }

    @Override
    public void resendImage(CourseMessageEntity.ChatMessage item) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            item.m_state = 1;
            // Resending branches on the isEmpty check of message_url. One path repeats the
            // upload, the other sends the existing message again.
            if (isEmpty(item.message_url)) {
                // A single-item list goes through the same token request and queue. If other
                // images are still queued, this one waits behind them.
                List<CourseMessageEntity.ChatMessage> messageList = new ArrayList<>();
                messageList.add(item);
                uploadImagesThenAdd(messageList);
            } else {
                MsgUtils.sendImage(item, session.getRoomId());
                MessageTimeoutManager.getInstance().scheduleTimeout(item);
            }
            view.scrollToBottom();
        }
    }

    @Override
    public void resendAudio(CourseMessageEntity.ChatMessage item) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            item.m_state = 1;
            // An empty message_url means the upload never finished, so the file is uploaded again.
            // Otherwise the existing URL is simply sent again.
            if(isEmpty(item.message_url)) {
                uploadAudioThenSend(item);
            } else {
                MsgUtils.sendAudio(item, session.getRoomId());
                MessageTimeoutManager.getInstance().scheduleTimeout(item);
            }
            view.scrollToBottom();
        }
    }

    @Override
    public void resendQuestionAudio(CourseMessageEntity.ChatMessage item) {
        if ("2".equals(session.getCourseStatus())) {
            view.showToast(view.getString(R.string.course_ended));
            return;
        } else {
            item.m_state = 1;
            // Same branching as resendAudio. When an upload is needed, uploadAudioThenSend picks
            // the send call from the message type.
            if(isEmpty(item.message_url)) {
                uploadAudioThenSend(item);
            } else {
                MsgUtils.sendQuestionsAudio(item, session.getRoomId());
                MessageTimeoutManager.getInstance().scheduleTimeout(item);
            }
            view.scrollToBottom();
        }
    }

    @Override
    public void showImagePreview(CourseMessageEntity.ChatMessage item) {
        // The preview is built from a snapshot of history, filtered to lecturer images. selectedIndex[0]
        // ends as the index of the last entry whose imid or message_id matches the tapped item,
        // and stays 0 if nothing matches. Local paths are preferred over URLs.
        List<CourseMessageEntity.ChatMessage> dataList = new ArrayList<>();
        // Copied into a new list so the filtering on the io scheduler works on a fixed snapshot.
        dataList.addAll(session.getHistoryMessages());

        // A one-element array is used because the lambda below must capture an effectively final
        // variable yet still write the index.
        final int[] selectedIndex = new int[1];
        selectedIndex[0] = 0;
        Observable.fromIterable(dataList)
                .filter(CourseMessageEntity.ChatMessage::isLecturerImage)
                .subscribeOn(schedulers.ioScheduler())
                .toList()
                .toObservable()
                .flatMap(item1 -> {
                    // Reset on each emission, so a rerun cannot carry over an index from an
                    // earlier list.
                    selectedIndex[0] = 0;
                    for (int i = 0; i < item1.size(); i++) {
                        CourseMessageEntity.ChatMessage msg = item1.get(i);
                        if ((msg.message_imid != null && msg.message_imid.equals(item.message_imid))
                                || (msg.message_id != null && msg.message_id.equals(item.message_id)))
                            selectedIndex[0] = i;
                    }
                    return Observable.fromIterable(item1);
                })
                .map(item12 -> item12.m_path != null ? item12.m_path : item12.message_url)
                .toList()
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(item1 -> view.showAudioReadList(item1, selectedIndex[0]), Throwable::printStackTrace);
    }

    @Override
    public void deleteMessage(CourseMessageEntity.ChatMessage item) {
        // Removes the entry with the same message_imid from history, along with a time entry
        // directly after it, if there is one.
        removeMessageWithTime(session.getHistoryMessages(), item);
    }

    // ── 生命周期 ──────────────────────────────────────────────

    @Override
    public void setHistoryMode(boolean mode) {
        this.historyMode = mode;
        // Entering history mode resets the presenter's unread counter and shows 0. Leaving it
        // keeps the counter as it is.
        if (mode) {
            unreadCount = 0;
            view.showUnreadCount(unreadCount);
        }
    }

    @Override
    public void onEventMessage(Message message) {
        // Every handler gets every packet and does its own filtering. Four of them hand work to
        // the io scheduler, so their effects may not reach the main thread in call order.
        // handleGuestOutOfDate runs inline.
        handleIncomingMessage(message);
        handleBanMessage(message);
        handleQuestionReply(message);
        handleMessageAck(message);
        handleGuestOutOfDate(message);
    }

    /**
     * Saves the played lecturer audio as the course's position and marks the message read once.
     * The id is added to readAudioIds only after the save returns true, so a failed mark is tried
     * again on a later call.
     */
    @Override
    public void downloadAudioIfNeeded(final CourseMessageEntity.ChatMessage msg) {
        // Both ids are needed, because the repository keys are built from the course id and the
        // message's imid.
        if (isEmpty(msg.message_imid) || isEmpty(courseId)) return;
        if (msg.isLecturerSendAudio()) {
            // The position save runs in the background with a plain observer, and its result is
            // not checked.
            session.audioReadRepository.saveAudioPosition(courseId, msg.message_imid)
                    .subscribeOn(schedulers.ioScheduler())
                    .subscribe(new SimpleObserver());
        }
        // A second call before the first save returns also passes this check, because the id is
        // added only in the callback.
        if (!session.readAudioIds.contains(msg.message_imid)) {
            session.audioReadRepository.saveReadState(courseId, msg.message_imid, 1)
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainThreadScheduler())
                    .subscribe(new SimpleObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            handleResult(aBoolean);
                        }

                        public void handleResult(Boolean aBoolean) {
                            if (aBoolean) {
                                session.readAudioIds.add(msg.message_imid);
                                view.scrollToBottom();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean isMyMessage(CourseMessageEntity.ChatMessage item) {
        // True when the current user created the message, when its imid is among the read audio
        // ids, or when it has no imid yet, as with a local message that has not been acked.
        return (item.creator_id != null && item.creator_id.equals(session.userId))
                || session.readAudioIds.contains(item.message_imid)
                || isEmpty(item.message_imid);
    }

    @Override
    public void onDestroy() {
        // Cancels all pending message timeouts before the base class's onDestroy runs, so nothing
        // is left scheduled for this presenter.
        MessageTimeoutManager.getInstance().cancelAll();
        super.onDestroy();
    }

    // ── 消息内部方法 ───────────────────────────────────────────

    private void addLocalMessage(CourseMessageEntity.ChatMessage message, boolean bShow) {
        // Always asks for a time divider, so locally sent and incoming messages follow the same
        // divider rules.
        insertMessage(message, bShow, true);
    }

    private void insertMessage(CourseMessageEntity.ChatMessage message, boolean bShow, boolean bAddTimeItem) {
        // A start/end message with send_type "6" ends the course. It sets status "2" in both
        // session and view, resets the controller cache, and shows the tip in the PPT area when
        // is_force is 1.
        if (message.isStartEnd() && "6".equals(message.send_type)) {
            view.showToast(view.getString(R.string.course_ended));
            session.setCourseStatus("2");
            view.showCourseStatus("2");
            liveController.resetCache();
            if (message.is_force == 1) {
                view.showPptImage(message.tip);
            }
        }

        // The divider check runs before the append, so a divider sits directly in front of the
        // message it dates.
        if (bAddTimeItem) {
            addTimeItemIfNeeded(session.getHistoryMessages(), message);
        }
        session.getHistoryMessages().add(message);

        // Margins are recomputed over the whole history after each append, since spacing can
        // depend on neighbouring entries.
        session.applyMargins(session.getHistoryMessages());
    }

    /**
     * requestImageToken must succeed before any image is queued. If it fails, the stream ends with
     * nothing queued. The subscription is tracked so it is disposed with the presenter.
     */
    private void uploadImagesThenAdd(List<CourseMessageEntity.ChatMessage> messageList) {
        // The loading state is cleared before the token request. uploadNextImage clears it again
        // once the queue is empty.
        view.hideLoading();
        UploadEngine.getInstance().requestImageToken()
                .flatMap(item -> {
                    if (!item.booleanValue()) {
                        return Observable.empty();
                    }
                    return Observable.just(messageList);
                })
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new SimpleObserver<List<CourseMessageEntity.ChatMessage>>() {
                    @Override
                    public void onNext(List<CourseMessageEntity.ChatMessage> messageList) {
                        appendMessages(messageList);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    public void appendMessages(List<CourseMessageEntity.ChatMessage> messageList) {
                        // An empty queue means no upload chain is running, so one is started.
                        // Otherwise the running chain reaches the new items. Example: with [A]
                        // uploading, adding [B, C] gives [A, B, C], and B starts after A's ack.
                        if (imageUploadQueue.size() == 0) {
                            imageUploadQueue.addAll(messageList);
                            uploadNextImage();
                        } else {
                            imageUploadQueue.addAll(messageList);
                        }
                    }
                });
    }

    /**
     * Uploads the head of the queue. On success the image message is sent and a timeout is
     * scheduled, and the queue advances in the ack handler. A skipped upload advances it directly.
     * An empty queue ends the chain and clears the loading state.
     */
    private void uploadNextImage() {
        if (imageUploadQueue.size() > 0) {
            final CourseMessageEntity.ChatMessage msg = imageUploadQueue.get(0);
            // The message's local m_path must point to the image file, because the upload always
            // reads from disk.
            File file = new File(msg.m_path);
            UploadEngine.getInstance().uploadImage(file, new UploadEngine.PageCallback() {
                @Override
                public void onProgress(int index, double percent) {
                    // A fraction of 0.375 is stored as 37, because the cast truncates.
                    msg.m_progress = (int) (percent * 100);
                    view.scrollToBottom();
                }

                @Override
                public void onSkip(int index) {
                    // A skipped upload marks the message failed (state 2). The queue then
                    // advances to the next image.
                    msg.m_state = 2;
                    view.scrollToBottom();
                    if (imageUploadQueue.size() > 0) {
                        imageUploadQueue.remove(0);
                    }
                    uploadNextImage();
                }

                @Override
                public void onSuccess(int index, String url) {
                    // The URL is stored on the message, so a later resendImage finds it non-empty
                    // and skips the upload.
                    msg.message_url = url;
                    MsgUtils.sendImage(msg, session.getRoomId());
                    // The queue is not advanced here. The ack handler removes the head and starts
                    // the next image.
                    MessageTimeoutManager.getInstance().scheduleTimeout(msg);
                    view.scrollToBottom();
                }
            });
        } else {
            view.hideLoading();
        }
    }

    /**
     * Audio uploads have no queue, so each call uploads independently. A skipped upload leaves
     * message_url empty, and resendAudio or resendQuestionAudio will upload again.
     */
    private void uploadAudioThenSend(final CourseMessageEntity.ChatMessage msg) {
        File file = new File(msg.m_path);
        UploadEngine.getInstance().uploadAudio(file, new UploadEngine.PageCallback() {
            @Override
            public void onProgress(int index, double percent) {
                msg.m_progress = (int) (percent * 100);
                view.scrollToBottom();
            }

            @Override
            public void onSkip(int index) {
                // Marks the message failed (state 2) without retrying. The user can resend it
                // later.
                msg.m_state = 2;
                view.scrollToBottom();
            }

            @Override
            public void onSuccess(int index, String url) {
                msg.message_url = url;
                // The send call is chosen by message type. Other types keep the URL but are not
                // sent, though a timeout is still scheduled for them.
                if (msg.isLecturerSendAudio()) {
                    MsgUtils.sendAudio(msg, session.getRoomId());
                } else if (msg.isLecturerReply() || msg.isLecturerInteraction()) {
                    MsgUtils.sendQuestionsAudio(msg, session.getRoomId());
                }
                MessageTimeoutManager.getInstance().scheduleTimeout(msg);
                view.scrollToBottom();
            }
        });
    }

    private void handleBanMessage(final Message message) {
        String rid = session.getRoomId();
        // Packets from other rooms are ignored. Student sessions return on the next line, so only
        // lecturer-side sessions handle bans.
        if (!rid.equals(message.getGroupId())) return;
        if (session.isStudent()) return;
        Observable.create((ObservableOnSubscribe<LecturerBan.BanInformation>) e -> {
            String mBody = message.getBody();
            if (!TextUtils.isEmpty(mBody)) {
                BaseMsgEntity baseMessage = JsonUtils.getGson().fromJson(mBody, BaseMsgEntity.class);
                if (baseMessage != null) {
                    if ("2".equals(baseMessage.msg_type)) {
                        String message_json = JsonUtils.getGson().toJson(baseMessage.information);
                        e.onNext(JsonUtils.getGson().fromJson(message_json, LecturerBan.BanInformation.class));
                    }
                }
            }
            // Completes in every case, so a body that is empty or not of type "2" produces an
            // empty stream.
            e.onComplete();
        }).filter(item -> (item == null || isEmpty(courseId) || !courseId.equals(item.course_id) || isEmpty(item.user_id) || !item.user_id.equals(session.userId)) ? false : true).subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<LecturerBan.BanInformation>() {
            @Override
            public void onNext(LecturerBan.BanInformation item) {
                handleBan(item);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(d);
            }

            public void handleBan(LecturerBan.BanInformation item) {
                if (session.courseInfo != null) {
                    // The new ban status is written into the course info and recording is set
                    // active again. Nothing happens when courseInfo is null.
                    session.courseInfo.ban_status = item.ban_status;
                    view.setRecording(true);
                }
            }
        });
    }

    private void handleIncomingMessage(final Message message) {
        String rid = session.getRoomId();
        // Only packets for this room are read, and only msg_type "1" yields a chat message.
        if (!rid.equals(message.getGroupId())) return;
        Observable.create((ObservableOnSubscribe<CourseMessageEntity.ChatMessage>) e -> {
            String mBody = message.getBody();
            if (!TextUtils.isEmpty(mBody)) {
                BaseMsgEntity baseMessage = JsonUtils.getGson().fromJson(mBody, BaseMsgEntity.class);
                if (baseMessage != null) {
                    if ("1".equals(baseMessage.msg_type)) {
                        String message_json = JsonUtils.getGson().toJson(baseMessage.information);
                        CourseMessageEntity.ChatMessage msgItem = JsonUtils.getGson().fromJson(message_json, CourseMessageEntity.ChatMessage.class);
                        // The XMPP packet's newsId is copied into message_imid under the
                        // isEmpty check, so acks and deletions can match this message by that
                        // id.
                        if(!isEmpty(message.getNewsId())) {
                            msgItem.message_imid = message.getNewsId();
                        }
                        e.onNext(msgItem);
                        e.onComplete();
                    }
                }
            }
        }).subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<CourseMessageEntity.ChatMessage>() {
            // Set after each append to the number of entries added: 1, or 2 when a time divider
            // was added too.
            int addedCount = 0;

            @Override
            public void onNext(CourseMessageEntity.ChatMessage item) {
                handleMessage(item);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {
                // A parse error is printed, and the list is scrolled so the view stays current.
                e.printStackTrace();
                view.scrollToBottom();
            }

            public void handleMessage(CourseMessageEntity.ChatMessage item) {
                // Only non-student, non-"other" messages are appended, and only while
                // session.noNewerMessages is set. The unread counter grows only while history mode is
                // off.
                if (!item.isStudentText() && !item.isStudentQuestions() && !item.isOther() && session.noNewerMessages) {
                    int sizeBefore = session.getHistoryMessages().size();
                    // Passes false for bShow. Time dividers are still applied through
                    // addLocalMessage.
                    addLocalMessage(item, false);
                    addedCount = session.getHistoryMessages().size() - sizeBefore;
                    if (!historyMode) {
                        unreadCount++;
                        view.showUnreadCount(unreadCount);
                    }
                    // Interaction is enabled only while the user is browsing history.
                    view.setInteractEnabled(historyMode);
                }
                // Student text and questions go to the pending list and count as questions, not as
                // history entries.
                if (item.isStudentText() || item.isStudentQuestions()) {
                    prependQuestion(item);
                }
                // Incoming lecturer audio is shown right away when the playlist is empty, or when
                // session.playingAudioId equals the imid of the last queued item. It is always queued
                // either way.
                if (item.isLecturerSendAudio()) {
                    List<CourseMessageEntity.ChatMessage> mMessageList = session.getMessageList();
                    if (mMessageList.size() == 0) {
                        view.showMessage(item);
                    } else if (session.playingAudioId != null
                            && session.playingAudioId.equals(mMessageList.get(mMessageList.size() - 1).message_imid)) {
                        view.showMessage(item);
                    }
                    session.addMessage(item);
                }
            }
        });
    }

    /**
     * Newest questions go to the front of the pending list. The session counter is passed to the
     * view through showCommentCount.
     */
    private void prependQuestion(CourseMessageEntity.ChatMessage msg) {
        List<CourseMessageEntity.ChatMessage> pendingMessages = session.getPendingMessages();
        // This is the session-wide question counter, not the presenter's unreadCount field.
        session.unreadCount++;
        view.showCommentCount(session.unreadCount);
        pendingMessages.add(0, msg);
        view.refreshStudentPreview(true);
    }

    private void handleQuestionReply(Message message) {
        String rid = session.getRoomId();
        // Error packets and packets from other rooms are skipped.
        if (!rid.equals(message.getGroupId()) || message.getType() == Message.Type.error) return;
        // Continues only for msg_type "1" messages with send_type "1", "7", "10" or "11". Their
        // message_question is then parsed as InteractData.
        Observable.just(message.getBody()).filter(s -> !isEmpty(s)).map(s -> JsonUtils.getGson().fromJson(s, BaseMsgEntity.class)).filter(m -> (m == null || !"1".equals(m.msg_type)) ? false : true).map(m -> JsonUtils.fromJson(JsonUtils.getGson().toJson(m.information), CourseMessageEntity.ChatMessage.class)).filter(m -> (m == null || TextUtils.isEmpty(m.send_type) || (!"1".equals(m.send_type) && !"7".equals(m.send_type) && !"10".equals(m.send_type) && !"11".equals(m.send_type))) ? false : true).subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(item -> {
            InteractData interactData = JsonUtils.getGson().fromJson(item.message_question, InteractData.class);
            // InteractData.value holds the imid of the question being answered. The first pending
            // message with that imid is marked answered (status "1"). Example: value "q7" marks
            // pending question q7, and the search stops there.
            for (CourseMessageEntity.ChatMessage msg : session.getPendingMessages()) {
                if (msg.message_imid.equals(interactData.value)) {
                    msg.message_status = "1";
                    break;
                }
            }
            // The preview is refreshed even when no pending question matched.
            view.refreshStudentPreview(true);
        }, Throwable::printStackTrace);
    }

    private void removeMessageWithTime(List<CourseMessageEntity.ChatMessage> mMessageList, CourseMessageEntity.ChatMessage item) {
        CourseMessageEntity.ChatMessage timeItem = null;
        CourseMessageEntity.ChatMessage itemToRemove = null;

        // The whole list is scanned. If several entries share the imid, the last one found and the
        // entry after it are the ones removed.
        for (int i = 0; i < mMessageList.size(); i++) {
            CourseMessageEntity.ChatMessage msg = mMessageList.get(i);
            if (item.message_imid != null && item.message_imid.equals(msg.message_imid)) {
                itemToRemove = msg;
                if (mMessageList.size() > i + 1) {
                    CourseMessageEntity.ChatMessage nextMsg = mMessageList.get(i + 1);
                    if (nextMsg.isLecturerTime()) {
                        timeItem = nextMsg;
                    }
                }
            }
        }

        if (itemToRemove != null) {
            // Example: for [T1, A, T2, B], where T2 is a lecturer time entry, deleting A leaves
            // [T1, B].
            mMessageList.remove(itemToRemove);
        }
        if (timeItem != null) {
            mMessageList.remove(timeItem);
        }

        view.scrollToBottom();
    }

    /**
     * Handles server acknowledgements only. An ack must come from "mk" and carry a newsId equal to
     * a sent message's message_imid. Only messages with m_state != 0, meaning not yet confirmed,
     * are matched. Copies of the history and pending lists are both searched, as the main thread
     * can change the lists while the io scheduler walks them.
     */
    private void handleMessageAck(final Message ackMsg) {
        Observable.concat(
                Observable.fromIterable(new ArrayList<>(session.getHistoryMessages())),
                Observable.fromIterable(new ArrayList<>(session.getPendingMessages()))
        ).filter(item -> item.m_state != 0).filter(item -> ackMsg.getNewsId() != null && "mk".equals(ackMsg.getFrom()) && ackMsg.getNewsId().equals(item.message_imid)).subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<CourseMessageEntity.ChatMessage>() {
            @Override
            public void onNext(CourseMessageEntity.ChatMessage item) {
                handleAck(item);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                addDisposable(d);
            }

            public void handleAck(CourseMessageEntity.ChatMessage item) {
                // The timeout for this imid is cancelled first, whether the ack reports success or
                // error.
                MessageTimeoutManager.getInstance().cancelTimeout(item.message_imid);
                if (ackMsg.getType() == Message.Type.error) {
                    // An error-type ack marks the message failed (state 2). Any other ack confirms
                    // it (state 0), and confirmed lecturer audio joins the session playlist.
                    item.m_state = 2;
                } else {
                    item.m_state = 0;
                    if (item.isLecturerSendAudio()) {
                        session.addMessage(item);
                    }
                }
                if (item.isStudentText() || item.isStudentQuestions()) {
                    view.refreshStudentPreview(true);
                } else {
                    view.scrollToBottom();
                    if (item.isLecturerImage()) {
                        // Images upload one at a time, and imageUploadQueue is that queue. The head is
                        // dropped only after its ack arrives, and then the next upload starts.
                        if (imageUploadQueue.size() > 0) {
                            imageUploadQueue.remove(0);
                        }
                        uploadNextImage();
                    }
                    if (item.isLecturerReply() || item.isLecturerInteraction()) {
                        // For replies and interactions, message_pos holds the imid of the pending
                        // question being answered. That question is looked up on the computation
                        // scheduler.
                        Observable.just(item).filter(item1 -> item1.message_pos != null).map(item12 -> {
                            List<CourseMessageEntity.ChatMessage> pendingMessages = session.getPendingMessages();
                            List<CourseMessageEntity.ChatMessage> copy = new ArrayList<>(pendingMessages);
                            for (CourseMessageEntity.ChatMessage msg1 : copy) {
                                if (item12.message_pos.equals(msg1.message_imid)) {
                                    return msg1;
                                }
                            }
                            return null;
                        }).subscribeOn(schedulers.computationScheduler()).observeOn(schedulers.mainThreadScheduler()).filter(item13 -> item13 != null && !"1".equals(item13.message_status)).subscribe(item14 -> {
                            item14.message_status = "1";
                            EventBus.getDefault().post(new EventEntity("receive_student_message", null));
                        });
                    }
                }
            }
        });
    }

    private void addTimeItemIfNeeded(List<CourseMessageEntity.ChatMessage> mMessageList, CourseMessageEntity.ChatMessage message) {
        // Start/end messages never get a divider. An empty list always gets one before the first
        // message.
        if (!message.isStartEnd()) {
            if (mMessageList.size() > 0) {
                boolean addTextTimeFlag = false;
                boolean addChatTimeFlag = false;
                // Walks backwards from the newest entry. The newest entry that is not a lecturer
                // time entry is tested against a gap above 120000. The newest lecturer time entry
                // is tested against a gap above 300000. At most one divider is added, and the walk
                // stops once both have been checked.
                for (int i = mMessageList.size() - 1; i >= 0; i--) {
                    CourseMessageEntity.ChatMessage item = mMessageList.get(i);
                    if (addTextTimeFlag && addChatTimeFlag) {
                        return;
                    } else if (!item.isLecturerTime()) {
                        // Example: the last entry is a non-time message at 0 and the new message
                        // is at 130000. The gap of 130000 exceeds 120000, so a divider is added.
                        // At 60000 the flag is set instead, and the search moves on to older time
                        // entries.
                        if (!addTextTimeFlag && message.create_time - item.create_time > 120000) {
                            addTextTimeFlag = true;
                            CourseMessageEntity.ChatMessage timeItem = new CourseMessageEntity.ChatMessage();
                            // The divider takes the new message's create_time and is marked
                            // isTimeItem. insertMessage appends the message right after it.
                            timeItem.create_time = message.create_time;
                            timeItem.isTimeItem = true;
                            mMessageList.add(timeItem);
                            break;
                        } else {
                            addTextTimeFlag = true;
                        }
                    } else if (!addChatTimeFlag && message.create_time - item.create_time > 300000) {
                        addChatTimeFlag = true;
                        CourseMessageEntity.ChatMessage timeItem2 = new CourseMessageEntity.ChatMessage();
                        timeItem2.create_time = message.create_time;
                        timeItem2.isTimeItem = true;
                        mMessageList.add(timeItem2);
                        break;
                    } else {
                        addChatTimeFlag = true;
                    }
                }
            } else {
                CourseMessageEntity.ChatMessage timeItem3 = new CourseMessageEntity.ChatMessage();
                timeItem3.create_time = message.create_time;
                timeItem3.isTimeItem = true;
                mMessageList.add(timeItem3);
            }
        }
    }

    private void handleGuestOutOfDate(Message message) {
        String rid = session.getRoomId();
        // Runs synchronously on the caller's thread. It needs this room and a non-student session.
        if (!rid.equals(message.getGroupId())) return;
        if (session.isStudent()) return;
        try {
            String mBody = message.getBody();
            if (!TextUtils.isEmpty(mBody)) {
                BaseMsgEntity baseMessage = JsonUtils.getGson().fromJson(mBody, BaseMsgEntity.class);
                if (baseMessage != null) {
                    // Type "5" bodies are read in the same shape as ban information.
                    if ("5".equals(baseMessage.msg_type)) {
                        String message_json = JsonUtils.getGson().toJson(baseMessage.information);
                        LecturerBan.BanInformation item = JsonUtils.getGson().fromJson(message_json, LecturerBan.BanInformation.class);
                        // A ban_status of "0" for this course and the current user counts as the
                        // guest period having expired, and the tip is shown in the PPT area.
                        if (item != null && !isEmpty(courseId) && courseId.equals(item.course_id) && !isEmpty(item.user_id) && item.user_id.equals(session.userId) && item.ban_status.equals("0")) {
                            view.showPptImage(view.getString(R.string.guest_out_of_date));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parsing or field error is printed and the packet is ignored.
            e.printStackTrace();
        }
    }
}
