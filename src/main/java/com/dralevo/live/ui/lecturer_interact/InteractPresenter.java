/*
 * Runs the lecturer interaction list: it loads older messages page by page, sends text and
 * question messages, resends and deletes failed ones, and applies ban or unban replies. Its state
 * lives in the shared LecturerLiveData. The pending-message list keeps local sends at index 0 and
 * adds fetched pages at the tail, and unreadCount is the server's total count that paging compares
 * against. The adapter delegate queues ban messages into the XMPP list, and applyBan matches the
 * returning event against those entries. It then writes the result into the cached course info,
 * using the BanParams given earlier through setBanParams. Every change ends with
 * view.onMessagesLoaded so the list redraws.
 */
package com.dralevo.live.ui.lecturer_interact;

import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.data.AppApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.locale.MessageTimeoutManager;
import com.dralevo.live.params.BanParams;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.ui.lecturer_live.LecturerLiveData;
import com.dralevo.live.ui.lecturer_live.msg.MsgUtils;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InteractPresenter extends BasePresenter implements LecturerInteractContract.Presenter {
    private LecturerInteractContract.View2 view;

    /**
     * Shared with the adapter delegate through getInteractData, so changes made here to its lists
     * and counters are what the rows are bound from.
     */
    private LecturerLiveData liveState;

    private AppApiImpl courseApi;
    private SchedulerProvider schedulers;
    /**
     * Set only through setBanParams and read in applyBan, so it must be set before a matching ban
     * reply arrives.
     */
    private BanParams banParams;

    InteractPresenter(LecturerInteractContract.View2 view, LecturerLiveData liveState, AppApiImpl courseApi, SchedulerProvider schedulers) {
        this.liveState = liveState;
        this.view = view;
        this.courseApi = courseApi;
        this.schedulers = schedulers;
    }

    @Override
    public void loadMessages(String courseId) {
        // Paging stops when the list already holds at least unreadCount items, or when the count
        // is zero. For example, 20 held against an unreadCount of 20 just hides the loading
        // indicator and sends no request.
        if (liveState.getPendingMessages().size() >= liveState.unreadCount || liveState.unreadCount == 0) {
            view.showLoading(false);
            return;
        }
        // The tail element is the oldest message held, and its message_imid is the cursor for the
        // next page.
        String lastMessageId = liveState.getPendingMessages().get(liveState.getPendingMessages().size() - 1).message_imid;

        String startTime = null;
        // Asks for a page of 20 messages after lastMessageId, with the other arguments fixed and
        // no start time.
        Observable<BaseEntity<CourseMessageEntity>> observable = courseApi.getCourseMessages(courseId,
                String.valueOf(20),
                lastMessageId,
                "1",
                startTime,
                "0");

        // The request runs on the IO scheduler and results come back on the main scheduler, so the
        // view callbacks run on the UI thread.
        observable.subscribeOn(this.schedulers.ioScheduler())
                .observeOn(this.schedulers.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<CourseMessageEntity>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        // Hands the subscription to the base presenter's addDisposable so it is
                        // tracked with the presenter's other subscriptions.
                        InteractPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showLoading(false);
                        view.showToast(view.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity<CourseMessageEntity> courseMessageEntityBaseResponse) {
                        super.onNext(courseMessageEntityBaseResponse);

                        if (courseMessageEntityBaseResponse.isSuccess()) {
                            if (courseMessageEntityBaseResponse.res_data != null) {
                                CourseMessageEntity responseData = courseMessageEntityBaseResponse.res_data;

                                // The server's total replaces the local count, so later
                                // hasMoreMessages and paging checks compare against the latest
                                // total.
                                liveState.unreadCount = responseData.message_count;

                                List<CourseMessageEntity.ChatMessage> messages = responseData.message_list;
                                if (messages != null && messages.size() > 0) {

                                    // The page is reversed before it is appended at the tail,
                                    // after the previously oldest message.
                                    Collections.reverse(messages);
                                    liveState.getPendingMessages().addAll(messages);

                                    view.onMessagesLoaded();
                                } else {
                                    // An empty or missing page only hides the loading indicator,
                                    // and unreadCount keeps the value just taken from the
                                    // response.
                                    view.showLoading(false);
                                }
                            } else {
                                view.showLoading(false);
                            }
                        } else {
                            view.showLoading(false);
                        }
                    }
                });
    }

    @Override
    public void onEventMessage(Message msg) {
        applyBan(msg);
    }

    // Updates the cached ban list once the matching pending ban message comes back
    private void applyBan(final Message msg) {
        // The filter passes queued messages only when the incoming message has a newsId and its
        // sender equals "mk". Each queued message with that same newsId is then applied once.
        Observable.fromIterable(liveState.getXmppMessages())
                .filter((Predicate<Message>) item -> msg.getNewsId() != null && "mk".equals(msg.getFrom()) && item.getNewsId().equals(msg.getNewsId()))
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new SimpleObserver<Message>() {
                    @Override
                    public void onNext(Message message) {
                        super.onNext(message);
                        // Removing the matched entry stops the same reply from being applied to it
                        // again.
                        liveState.getXmppMessages().remove(message);

                        // A reply of error type leaves the ban list unchanged and shows nothing.
                        if (message.getType() != Message.Type.error) {
                            List<String> userIds = ServiceProvider.getLiveApi().getCachedCourseInfo(liveState.getCourseId()).res_data.ban_user_id_list;
                            if (userIds == null) {
                                userIds = new ArrayList<>();
                            }
                            // A ban adds creator_id unless it is already present, and in that case
                            // the method returns with no toast or refresh. An unban removes the
                            // id. For example, with the list [a] and a ban for b, the list becomes
                            // [a, b].
                            if (banParams.isBan) {
                                if (userIds.indexOf(banParams.creator_id) != -1)
                                    return;
                                userIds.add(banParams.creator_id);
                            } else {
                                userIds.remove(banParams.creator_id);
                            }
                            // Writes the list back into the cached course info, which
                            // InteractItemDelegate.convert reads on the next bind.
                            ServiceProvider.getLiveApi().getCachedCourseInfo(liveState.getCourseId()).res_data.ban_user_id_list = userIds;
                            LogUtil.debug("LecturerInteractPresent", banParams.isBan + "");
                            if (banParams.isBan) {
                                view.showToast(view.getString(R.string.set_ban_success));
                            } else {
                                view.showToast(view.getString(R.string.set_un_ban_success));
                            }
                            view.onMessagesLoaded();
                        }
                    }

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        InteractPresenter.this.addDisposable(d);
                    }
                });
    }

    @Override
    public void removeMessage(CourseMessageEntity.ChatMessage message) {
        liveState.getPendingMessages().remove(message);
        // Keeps unreadCount in step with the list, so a deleted local message is not counted by
        // the paging check.
        liveState.unreadCount--;
        view.onMessagesLoaded();
    }

    @Override
    public void resendMessage(CourseMessageEntity.ChatMessage message) {
        if ("2".equals(liveState.getCourseStatus())) {
            view.showToast(view.getString(R.string.ended_not_discuss));
            view.onCourseFinished();
        } else {
            // State 1 makes the row show its progress bar; the delegate shows a warning icon for 2
            // and neither for 0.
            message.m_state = 1;
            MsgUtils.sendMsg(message, liveState.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(message);
            view.onMessagesLoaded();
        }
    }

    @Override
    public void sendTextMessage(String content) {
        if ("2".equals(liveState.getCourseStatus())) {
            view.showToast(view.getString(R.string.ended_not_discuss));
            view.onCourseFinished();
        } else {
            // Text messages come from getSMessage and questions from getSQMessage. Both are sent
            // to the room, registered with the timeout manager and then put at the top of the
            // list.
            CourseMessageEntity.ChatMessage message = MsgUtils.getSMessage(content, liveState.getCourseId());
            MsgUtils.sendMsg(message, liveState.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(message);
            addMessage(message);
        }

    }

    @Override
    public void sendQuestion(String content) {
        if ("2".equals(liveState.getCourseStatus())) {
            view.showToast(view.getString(R.string.ended_not_discuss));
            view.onCourseFinished();
        } else {
            CourseMessageEntity.ChatMessage message = MsgUtils.getSQMessage(content, liveState.getCourseId());
            MsgUtils.sendMsg(message, liveState.getRoomId());
            MessageTimeoutManager.getInstance().scheduleTimeout(message);
            addMessage(message);
        }

    }

    @Override
    public void setBanParams(BanParams banParams) {
        this.banParams = banParams;
    }

    private void addMessage(CourseMessageEntity.ChatMessage message) {
        // New local messages go to index 0, and the count is raised so the paging check still
        // counts them. The new count is also passed to setCacheTime.
        liveState.getPendingMessages().add(0, message);
        liveState.unreadCount++;
        ServiceProvider.getGroupApi().setCacheTime(liveState.unreadCount);
        view.showEmptyView(false);
        view.showErrorView(false);
        view.onMessagesLoaded();
    }

    public List<CourseMessageEntity.ChatMessage> getMessages() {
        return liveState.getPendingMessages();
    }

    public LecturerLiveData getInteractData() {
        return liveState;
    }

    boolean hasMoreMessages() {
        // True while fewer messages are held than the last known server total.
        if (liveState.getPendingMessages().size() < liveState.unreadCount) {
            return true;
        } else {
            return false;
        }
    }

}
