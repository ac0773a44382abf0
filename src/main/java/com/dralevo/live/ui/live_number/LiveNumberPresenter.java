/*
 * Loads a course's listeners page by page, using a cursor: a next-page request sends the last
 * row's student_pos and data_source, and a page shorter than pageSize marks the end. One growing
 * list is kept and shared with the adapter; a first-page load replaces its contents. Guest changes
 * go through an HTTP call and reload the first page on success. Ban changes are sent through
 * MsgUtils and stored in pendingBans by user id. Each Message posted on EventBus is matched to
 * them by news id; a match flips the row's ban_status, updates the cached course ban list and
 * posts a ban or ban_no event.
 */
package com.dralevo.live.ui.live_number;

import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.R;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseListenerEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.ui.lecturer_live.msg.MsgUtils;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveNumberPresenter extends BasePresenter implements LiveNumberContract.Presenter {
    private LiveNumberContract.View2 view;
    private SchedulerProvider schedulers;
    private CourseApiImpl courseService;
    private final String courseId;
    private final String mCourseId;
    /**
     * Shared by reference with the adapter. It is changed only in main-thread callbacks, the
     * thread on which the adapter reads it.
     */
    private List<CourseListenerEntity.CourseListenerData> listeners;
    /**
     * Sent as the page size, and also the test for the last page: fewer rows than this ends
     * paging.
     */
    private int pageSize = 20;
    /**
     * Once true, loadNextPage does nothing until a first-page load gets a full page and sets it
     * back to false.
     */
    private boolean endReached = false;
    /**
     * Maps user_id to the Message from that user's latest banUser call; a newer call for the same
     * user replaces the entry.
     */
    private Map<String, Message> pendingBans;

    LiveNumberPresenter(LiveNumberContract.View2 view, SchedulerProvider schedulers, CourseApiImpl courseService, String courseId, String mCourseId) {
        this.view = view;
        this.schedulers = schedulers;
        this.courseService = courseService;
        this.courseId = courseId;
        this.mCourseId = mCourseId;
        listeners = new ArrayList<>();
        pendingBans = new HashMap<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter gets Message events only between onStart and onStop; a reply posted while
        // stopped does not reach it.
        EventBus.getDefault().register(this);
        loadFirstPage();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void loadFirstPage() {
        requestListeners(false);
    }

    public void loadNextPage() {
        requestListeners(true);
    }

    private void requestListeners(final boolean loadMore) {
        String seq = null;
        String dataSource = null;
        // First-page loads always run; next-page loads run only before the end is reached. After
        // pages of 20, 20 and 7 rows, loadNextPage is ignored until a refresh.
        if (!loadMore || !endReached) {
            // A first-page load sends null for both cursor values. A next-page request on an empty
            // list sends nulls too, and its rows are appended, since loadMore skips the clear.
            if (listeners.size() > 0 && loadMore) {
                CourseListenerEntity.CourseListenerData lastItem = listeners.get(listeners.size() - 1);
                seq = lastItem.student_pos;
                dataSource = lastItem.data_source;
            }
            courseService.getCourseListeners(courseId, seq, String.valueOf(pageSize), dataSource)
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainThreadScheduler())
                    .subscribe(new SimpleObserver<BaseEntity<CourseListenerEntity>>() {
                        @Override
                        public void onNext(BaseEntity<CourseListenerEntity> courseListenerEntityBaseEntity) {
                            super.onNext(courseListenerEntityBaseEntity);
                            // The spinner stops for every reply, successful or not.
                            view.setRefreshing(false);
                            if (courseListenerEntityBaseEntity.isSuccess()) {
                                CourseListenerEntity data = courseListenerEntityBaseEntity.res_data;
                                if (data != null) {
                                    if (data.student_num != 0) {
                                        view.showListenerCount(data.student_num);
                                    }
                                    if (data.student_list != null) {
                                        // a short page means there is nothing more to load
                                        endReached = data.student_list.size() < pageSize;
                                        // The old rows are cleared only when the new page arrives,
                                        // so they stay visible during a refresh.
                                        if (!loadMore) {
                                            listeners.clear();
                                        }
                                        listeners.addAll(data.student_list);
                                    }
                                }
                                // Runs even when res_data or student_list is null, and then shows
                                // the current list again with the previous end flag.
                                view.showListeners(listeners, !endReached);
                            } else {
                                // With rows already shown, a failed reply only shows a toast and
                                // keeps them; the error state shows only for an empty list.
                                view.showToast(courseListenerEntityBaseEntity.msg);
                                if (listeners.size() == 0) {
                                    view.showErrorState(1);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            view.setRefreshing(false);
                            if (listeners.size() == 0) {
                                // Error type 0 marks a failed request, as against 1 for a reply
                                // that was not successful.
                                view.showErrorState(0);
                            }
                        }
                    });
        }
    }

    public void banUser(String nickname, String userId, boolean ban) {
        // MsgUtils.sendBan returns a Message, which is kept so that handleBanResult can match the
        // reply by its news id. ban_status is not changed here.
        Message message = MsgUtils.sendBan(nickname, courseId, userId, mCourseId, ban);
        pendingBans.put(userId, message);
    }

    public void setGuest(final CourseListenerEntity.CourseListenerData listener, boolean guest) {
        // On success the whole first page is reloaded, rather than one row edited, so the new
        // guest status comes from the server.
        courseService.setCourseEnabled(courseId, listener.user_id, guest)
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registers the subscription with the base presenter's addDisposable.
                        LiveNumberPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseEntity baseEntity) {
                        super.onNext(baseEntity);
                        if (baseEntity.isSuccess()) {
                            loadFirstPage();
                        } else {
                            view.showToast(baseEntity.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any failure of the call shows the generic network_error toast.
                        view.showToast(view.getString(R.string.network_error));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(final Message message) {
        handleBanResult(message);
    }

    private void handleBanResult(final Message message) {
        // Keeps each pending entry whose stored news id equals the incoming one and whose incoming
        // sender is "mk", then maps each one to the row with that user_id.
        Observable.fromIterable(pendingBans.entrySet())
                .filter(new Predicate<Map.Entry<String, Message>>() {
                    @Override
                    public boolean test(@NonNull Map.Entry<String, Message> pair) throws Exception {
                        return pair.getValue().getNewsId().equals(message.getNewsId()) && "mk".equals(message.getFrom());
                    }
                })
                .map(new Function<Map.Entry<String, Message>, CourseListenerEntity.CourseListenerData>() {
                    @Override
                    public CourseListenerEntity.CourseListenerData apply(@NonNull Map.Entry<String, Message> pair) throws Exception {
                        // A linear search of the current list by user_id.
                        for (CourseListenerEntity.CourseListenerData listener : listeners) {
                            if (listener.user_id.equals(pair.getKey())) {
                                return listener;
                            }
                        }
                        return null;
                    }
                })
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new Observer<CourseListenerEntity.CourseListenerData>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        LiveNumberPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull CourseListenerEntity.CourseListenerData info) {
                        Message.Type type = message.getType();
                        if (info != null) {
                            // An error reply shows a failure toast and redraws the row, whose
                            // ban_status banUser left as it was.
                            if (type == Message.Type.error) {
                                view.showToast(view.getString(R.string.set_ban_fail));
                                view.refreshList();
                            } else {
                                Map<String, String> map = new HashMap<>();
                                map.put("user_id", info.user_id);
                                map.put("course_id", courseId);
                                // When a cached course info with a ban list exists, it is kept in
                                // step with the change and an event carrying user_id and course_id
                                // is posted. Without it, only the row is flipped.
                                BaseEntity<CourseInfoEntity> courseInfoEntity = ServiceProvider.getLiveApi().getCachedCourseInfo(courseId);
                                if (courseInfoEntity != null && courseInfoEntity.res_data != null && courseInfoEntity.res_data.ban_user_id_list != null) {
                                    EventEntity banEvent;
                                    // The choice uses ban_status before the flip. For a row with
                                    // "1" the user id is removed from the cached list, "ban_no" is
                                    // posted, and the row then becomes "0". Any other value adds
                                    // the id, posts "ban", and sets "1".
                                    if ("1".equals(info.ban_status)) {
                                        ServiceProvider.getLiveApi().getCachedCourseInfo(courseId).res_data.ban_user_id_list.remove(info.user_id);
                                        banEvent = new EventEntity("ban_no", map);
                                    } else {
                                        ServiceProvider.getLiveApi().getCachedCourseInfo(courseId).res_data.ban_user_id_list.add(info.user_id);
                                        banEvent = new EventEntity("ban", map);
                                    }
                                    EventBus.getDefault().post(banEvent);
                                }
                                // Flipped after the event is built so that the event follows the
                                // old state; refreshList then redraws the button label.
                                if ("1".equals(info.ban_status)) {
                                    info.ban_status = "0";
                                } else {
                                    info.ban_status = "1";
                                }
                                view.refreshList();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the stream is printed and shown as the generic
                        // network_error toast.
                        e.printStackTrace();
                        view.showToast(view.getString(R.string.network_error));
                    }
                });
    }
}
