/*
 * Drives the lecturer live room from server data kept in a shared LecturerLiveData. start loads
 * the course info and sets the title and status from it. Only after the PPT list is filled does it
 * chain the first message page (loadAudioPosition, then sendMessage), the recent-message preview
 * and the lecturer-audio merge and download. Flags on the state (isLoading, isReady, isRecording,
 * noOlderMessages, noNewerMessages, isMuted) gate loadHistoryMessages, loadNewerMessages and
 * loadPendingMessages, so each has one request in flight and stops after a short page. Repository
 * calls run on the io scheduler and deliver on the main thread, where the shared lists are
 * changed.
 */
package com.dralevo.live.ui.lecturer_live;

import android.text.TextUtils;

import com.dralevo.live.R;
import com.dralevo.live.bean.AudioPositionBean;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.AudioDownloader;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for the lecturer live room. It loads course info, then the message history, pending
 * lecturer audio and the recent-message page, and keeps all paging flags in the shared
 * LecturerLiveData.
 */
public class LecturerLivePresenter extends BasePresenter
		implements LecturerLiveContract.Presenter {
	// View
	private LecturerLiveContract.View2 view;

	// Other
	private long liveStartTime;
	/**
	 * Version token from the course info that updatePassword sends back; while it is zero,
	 * updatePassword shows the edit_fail toast instead of saving. liveStartTime above is used both
	 * for the title and by startCountdown.
	 */
	private long courseUpdateTime;

	// Model
	private LecturerLiveData state;

	/**
	 * Read once from state in the constructor and used for every request after that.
	 */
	private String courseId;
	/**
	 * Sent as the page size on every message request; a page with fewer entries marks that paging
	 * direction as exhausted.
	 */
	private int pageSize = 20;

	public SchedulerProvider schedulers;
	/**
	 * Kept so the countdown tick can remove its own subscription once the start time is reached.
	 */
	private Disposable countdownDisposable;

	/**
	 * Optional listener told to refresh after the course info loads and on each countdown tick;
	 * when null, refreshPpt does nothing.
	 */
	private LecturerLiveContract.OnCompleteListener pptView;


	public void setPptView(LecturerLiveContract.OnCompleteListener pptView) {
		this.pptView = pptView;
	}

	/**
	 * 构造方法
	 */
	LecturerLivePresenter(LecturerLiveContract.View2 view, SchedulerProvider schedulers,
	                      LecturerLiveData state) {
		this.view = view;
		this.courseId = state.getCourseId();
		this.state = state;
		this.schedulers = schedulers;
	}

	@Override
	public void start() {
		// Every other load is chained from the course-info result, so startCountdown also calls
		// start as the full reload once the course begins.
		loadCourseInfo();
	}


	private void loadAudioPosition() {
		// Only the first load fetches a page here; once history holds messages, further pages come
		// from the paging methods. The audio position result is ignored: success and failure both
		// go on to sendMessage with no anchor.
		if (state.getHistoryMessages().size() == 0) {
			state.audioReadRepository.getAudioPosition(courseId)
					.subscribeOn(schedulers.ioScheduler())
					.observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<AudioPositionBean>() {
				@Override
				public void onNext(AudioPositionBean result) {
					// Students and assistants request type "1", every other role "0".
					sendMessage(null, state.isStudent() || state.isAssistant() ? "1" : "0");
				}


				@Override
				public void onError(Throwable e) {
					super.onError(e);
					sendMessage(null, state.isStudent() || state.isAssistant() ? "1" : "0");
				}
			});
		}
	}

	private void loadCourseInfo() {
		state.liveRepository.getCourseInfo(courseId)
				.subscribeOn(schedulers.ioScheduler())
				.observeOn(schedulers.mainThreadScheduler())
				.subscribe(new SimpleObserver<BaseEntity<CourseInfoEntity>>() {

					@Override
					public void onSubscribe(@NonNull Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onNext(BaseEntity<CourseInfoEntity> result) {
						super.onNext(result);
						// A failed result only shows the server message as a toast; a success with
						// null res_data is ignored without any feedback.
						if (result.isSuccess()) {
							if (result.res_data == null)
								return;

							view.showReward(result.res_data.reward_info);

							CourseInfoEntity entity = result.res_data;
							state.courseInfo = entity;

							// A lecturer (user_type "0") with no tag gets the localized lecturer
							// label, written into the stored course info.
							if ("0".equals(entity.user_type) && TextUtils.isEmpty(entity.user_tag))
								state.courseInfo.user_tag = view.getString(R.string.lecturer);

							liveStartTime = entity.live_start_time;
							courseUpdateTime = entity.course_update_time;

							state.setRoomId(entity.im_course_id);
							state.setCourseStatus(entity.live_course_status);

							view.setRecording(false);

							// Status "2" shows the ended title and "4" the live title. Status "1"
							// shows live or forecast depending on whether server time has passed
							// the start time. Any other status leaves the title unchanged.
							if ("2".equals(entity.live_course_status)) {
								view.showTitle(view.getString(R.string.ended_format, entity.student_num));
							} else if ("4".equals(entity.live_course_status)) {
								view.showTitle(String.format(view.getString(R.string.living) + "(%s)", entity.student_num));
							} else if ("1".equals(entity.live_course_status)) {
								if (TimeUtils.currentServerTime() > liveStartTime)
									view.showTitle(String.format(view.getString(R.string.living) + "(%s)", entity.student_num));
								else
									view.showTitle(String.format(view.getString(R.string.forecast) + "(%s)", entity.student_num));
							}
							view.showTeacherName(entity.course_type);
							view.showQuestion(String.format(view.getString(R.string.preview_format), entity.student_num));
							if (!isEmpty(entity.course_password)) {
								view.showStatus(entity.course_password);
							}
							// Both branches end the same way: replace the PPT list, dismiss the
							// dialog, show the status, refresh the PPT view, then start the
							// message loads. That way the loads only start once the PPT list is in
							// place.
							if (entity.ppt_list != null) {
								state.fillPptImagePaths(entity.ppt_list)
										.observeOn(schedulers.mainThreadScheduler())
										.subscribe(new SimpleObserver<List<CourseInfoEntity.CoursePPT>>() {
											@Override
											public void onNext(List<CourseInfoEntity.CoursePPT> result) {
												refreshUi();
											}

											@Override
											public void onError(Throwable e) {
												// A path-filling error is logged, and the UI still
												// refreshes with the PPT entries as received.
												e.printStackTrace();
												refreshUi();
											}

											private void refreshUi() {
												state.getPptList().clear();
												state.getPptList().addAll(entity.ppt_list);

												view.dismissDialog();

												view.showCourseStatus(state.getCourseStatus());

												// A course still marked "1" whose start time has
												// passed is shown as "4", while the state keeps "1".
												if ("1".equals(entity.live_course_status)
														&& TimeUtils.currentServerTime() > liveStartTime) {

													view.showCourseStatus("4");
												} else
													view.showCourseStatus(state.getCourseStatus());

												refreshPpt();

												// loadAudioPosition does nothing once history has
												// messages, but loadRecentMessages appends another
												// page to the pending list on every call.
												loadAudioPosition();
												loadRecentMessages();
											}
										});
							} else {
								state.getPptList().clear();

								view.dismissDialog();

								if ("1".equals(entity.live_course_status)
										&& TimeUtils.currentServerTime() > liveStartTime) {
									view.showCourseStatus("4");
								} else
									view.showCourseStatus(state.getCourseStatus());

								refreshPpt();

								loadAudioPosition();
								loadRecentMessages();
							}
						} else {
							view.showToast(result.msg);
						}
					}


					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				});
	}

	private void refreshPpt() {
		if (pptView != null)
			pptView.onComplete();
	}

	/**
	 * 加载消息
	 */
	@Override
	public void sendMessage(final String content, String type) {
		// content goes in the argument slot that the paging methods fill with a message_imid, so
		// it acts as an anchor. With no anchor, one direction is marked done up front:
		// noNewerMessages for students and assistants, noOlderMessages otherwise. With an anchor,
		// both flags are reset.
		if (isEmpty(content)) {
			if (state.isStudent() || state.isAssistant())
				state.noNewerMessages = true;
			else
				state.noOlderMessages = true;
		} else {
			state.noOlderMessages = false;
			state.noNewerMessages = false;
		}
		state.courseRepository.getCourseMessages(courseId, String.valueOf(pageSize), content, "0", null, type)
				.subscribeOn(schedulers.ioScheduler())
				.observeOn(schedulers.mainThreadScheduler())
				.subscribe(new SimpleObserver<BaseEntity<CourseMessageEntity>>() {

					@Override
					public void onSubscribe(@NonNull Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onNext(BaseEntity<CourseMessageEntity> response) {
						super.onNext(response);
						if (response.isSuccess()) {
							CourseMessageEntity result = response.res_data;

							// For an anchored load, the anchor message (this_message) is put first
							// in the page; the list is created if the server sent none.
							if (!isEmpty(content) && result != null && result.this_message != null) {
								if (result.message_list == null)
									result.message_list = new ArrayList<>();

								result.message_list.add(0, result.this_message);
							}

							// No page at all counts as reaching the end: noOlderMessages is set
							// and a head tip row goes to the top of the history.
							if (result == null || result.message_list == null) {
								state.noOlderMessages = true;

								CourseMessageEntity.ChatMessage tip = new CourseMessageEntity.ChatMessage();
								tip.isHead = true;
								state.getHistoryMessages().add(0, tip);
								view.scrollToBottom();

							} else {
								// A short page sets the other flag. Example: a student with no
								// anchor gets 12 of 20. noNewerMessages was set at the top and
								// noOlderMessages is set here, so neither paging method will run
								// afterwards.
								if (result.message_list.size() < pageSize) {
									if (state.isStudent() || state.isAssistant())
										state.noOlderMessages = true;
									else
										state.noNewerMessages = true;
								}
								if (result.message_list != null && result.message_list.size() != 0) {

									final List<CourseMessageEntity.ChatMessage> messages = result.message_list;
									// Image paths are filled asynchronously; on error the unfilled
									// list is applied, so the page is still shown.
									state.fillImagePaths(messages)
											.observeOn(schedulers.mainThreadScheduler())
											.subscribe(new SimpleObserver<List<CourseMessageEntity.ChatMessage>>() {
												@Override
												public void onNext(List<CourseMessageEntity.ChatMessage> result) {
													applyMessages(result);
												}

												@Override
												public void onError(Throwable e) {
													e.printStackTrace();
													applyMessages(messages);
												}

												private void applyMessages(List<CourseMessageEntity.ChatMessage> result) {
													// This page replaces the whole history. Time items
													// go into the page before it is appended, and
													// margins are computed over the full history after
													// the lecturer-audio merge.
													state.getHistoryMessages().clear();
													state.decodeAvatarUrls(result);
													state.insertTimeItems(result);
													appendMessages(result);
													mergeLecturerAudio(result);

													state.applyMargins(state.getHistoryMessages());

													// When nothing older remains, the page's first row
													// is flagged with isFrist and a head tip row is put
													// above it.
													if (state.noOlderMessages) {
														result.get(0).isFrist = true;

														CourseMessageEntity.ChatMessage tip = new CourseMessageEntity.ChatMessage();
														tip.isHead = true;
														state.getHistoryMessages().add(0, tip);
													}

													// An anchored load then fetches the adjacent page
													// through loadNewerMessages, which prepends. An
													// unanchored load only scrolls to the bottom;
													// students and assistants also get a full list
													// refresh.
													if (!isEmpty(content))
														loadNewerMessages();
													else {
														if (state.isStudent() || state.isAssistant())
															view.refreshList();
														view.scrollToBottom();
													}

													downloadAudioFiles(result);
												}
											});
								} else {
									// An empty but non-null list only adds the head tip, and only
									// if the older end was already reached.
									if (state.noOlderMessages) {
										CourseMessageEntity.ChatMessage tip = new CourseMessageEntity.ChatMessage();
										tip.isHead = true;
										state.getHistoryMessages().add(0, tip);
										view.scrollToBottom();
									}
								}
							}
						} else {
							view.showToast(response.msg);
						}
					}
				});
	}


	/**
	 * 加载历史消息
	 */
	@Override
	public void loadHistoryMessages() {
		// Runs only with a non-empty history, no request of this kind in flight, and
		// noNewerMessages clear. isLoading stays true until the page is applied or the request
		// fails, which blocks repeated calls.
		if (state.getHistoryMessages().size() > 0
				&& !state.isLoading
				&& !state.noNewerMessages) {
			state.isLoading = true;

			Observable.fromIterable(state.getHistoryMessages())
					.filter(new Predicate<CourseMessageEntity.ChatMessage>() {
						@Override
						public boolean test(CourseMessageEntity.ChatMessage item) throws Exception {
							// Time items, rows without create_time and rows without message_imid
							// (such as the head tip) cannot serve as the anchor.
							return !item.isTimeItem && item.create_time != 0 && !isEmpty(item.message_imid);
						}
					})
					.last(state.getHistoryMessages().get(state.getHistoryMessages().size() - 1))
					.toObservable()
					.flatMap(new Function<CourseMessageEntity.ChatMessage, ObservableSource<BaseEntity<CourseMessageEntity>>>() {
						@Override
						public ObservableSource<BaseEntity<CourseMessageEntity>> apply(CourseMessageEntity.ChatMessage item) throws Exception {
							// Uses type "1", where loadNewerMessages uses "0", anchored at the end
							// of the list; the resulting page is appended.
							return state.courseRepository.getCourseMessages(courseId, String.valueOf(pageSize), item.message_imid, "0", null, "1");
						}
					})
					.subscribeOn(schedulers.ioScheduler())
					.observeOn(schedulers.mainThreadScheduler())
					.subscribe(new SimpleObserver<BaseEntity<CourseMessageEntity>>() {

						@Override
						public void onSubscribe(@NonNull Disposable d) {
							addDisposable(d);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							state.isLoading = false;
						}


						@Override
						public void onNext(BaseEntity<CourseMessageEntity> result) {
							super.onNext(result);
							if (result.isSuccess()) { // SUCCESS
								CourseMessageEntity entity = result.res_data;
								// A success without a list only releases isLoading;
								// noNewerMessages stays clear, so the next call tries again.
								if (entity == null || entity.message_list == null) {
									state.isLoading = false;
									return;
								}

								// For example, 7 messages against a page size of 20 sets
								// noNewerMessages, and later calls stop at the guard.
								if (entity.message_list.size() < pageSize)
									state.noNewerMessages = true;

								if (entity.message_list != null && entity.message_list.size() != 0) {

									final List<CourseMessageEntity.ChatMessage> messages = entity.message_list;
									state.fillImagePaths(messages)
											.observeOn(schedulers.mainThreadScheduler())
											.subscribe(new SimpleObserver<List<CourseMessageEntity.ChatMessage>>() {
												@Override
												public void onNext(List<CourseMessageEntity.ChatMessage> result) {
													applyMessages(result);
												}

												@Override
												public void onError(Throwable e) {
													e.printStackTrace();
													applyMessages(messages);
												}

												private void applyMessages(List<CourseMessageEntity.ChatMessage> result) {
													// Unlike sendMessage, the page is added after the
													// existing history, and margins are computed before
													// the lecturer-audio merge.
													state.decodeAvatarUrls(result);
													state.insertTimeItems(result);
													appendMessages(result);
													state.applyMargins(state.getHistoryMessages());
													mergeLecturerAudio(result); // 合并讲师语音
													view.scrollToBottom();

													downloadAudioFiles(result);

													state.isLoading = false;
												}
											});
								} else {
									state.isLoading = false;
								}
							} else { // ERR
								view.showToast(result.msg);
								state.isLoading = false;
							}
						}
					});

		}
	}

	/**
	 * 加载最新消息
	 */
	@Override
	public void loadNewerMessages() {
		// Mirrors loadHistoryMessages at the top of the list: guarded by isReady and
		// noOlderMessages, anchored on the first qualifying row, and prepending the page.
		if (state.getHistoryMessages().size() > 0
				&& !state.isReady
				&& !state.noOlderMessages) {
			state.isReady = true;

			Observable.fromIterable(state.getHistoryMessages())
					.filter(new Predicate<CourseMessageEntity.ChatMessage>() {
						@Override
						public boolean test(CourseMessageEntity.ChatMessage item) throws Exception {
							return !item.isTimeItem && item.create_time != 0 && !isEmpty(item.message_imid);
						}
					})
					.first(state.getHistoryMessages().get(0))
					.toObservable()
					.flatMap(new Function<CourseMessageEntity.ChatMessage, ObservableSource<BaseEntity<CourseMessageEntity>>>() {
						@Override
						public ObservableSource<BaseEntity<CourseMessageEntity>> apply(CourseMessageEntity.ChatMessage item) throws Exception {
							return state.courseRepository.getCourseMessages(courseId, String.valueOf(pageSize), item.message_imid, "0", null, "0");
						}
					})
					.subscribeOn(schedulers.ioScheduler())
					.observeOn(schedulers.mainThreadScheduler())
					.subscribe(new SimpleObserver<BaseEntity<CourseMessageEntity>>() {
						@Override
						public void onSubscribe(@NonNull Disposable d) {
							addDisposable(d);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							state.isReady = false;
						}

						@Override
						public void onNext(BaseEntity<CourseMessageEntity> result) {
							super.onNext(result);
							if (result.isSuccess()) {
								CourseMessageEntity entity = result.res_data;
								// Unlike loadHistoryMessages, a missing list here counts as
								// reaching the end: noOlderMessages is set and a head tip is
								// added.
								if (entity == null || entity.message_list == null) {
									state.noOlderMessages = true;
									CourseMessageEntity.ChatMessage tip = new CourseMessageEntity.ChatMessage();
									tip.isHead = true;
									state.getHistoryMessages().add(0, tip);
									view.scrollToBottom();
									state.isReady = false;
									return;
								}

								if (entity.message_list.size() < pageSize)
									state.noOlderMessages = true;

								if (entity.message_list != null && entity.message_list.size() != 0) {
									final List<CourseMessageEntity.ChatMessage> messages = entity.message_list;
									state.fillImagePaths(messages)
											.observeOn(schedulers.mainThreadScheduler())
											.subscribe(new SimpleObserver<List<CourseMessageEntity.ChatMessage>>() {
												@Override
												public void onNext(List<CourseMessageEntity.ChatMessage> result) {
													applyMessages(result);
												}

												@Override
												public void onError(Throwable e) {
													e.printStackTrace();
													applyMessages(messages);
												}

												private void applyMessages(List<CourseMessageEntity.ChatMessage> result) {
													state.decodeAvatarUrls(result);
													// The size is taken before inserting, so addedCount
													// equals the number of rows added. For example, 30
													// before and 51 after gives 21, head tip included.
													int sizeBefore = state.getHistoryMessages().size();
													state.insertTimeItems(result);
													// Time items are inserted into the page before it
													// goes in at index 0, so the page keeps its own
													// order above the existing rows.
													state.getHistoryMessages().addAll(0, result);
													state.applyMargins(state.getHistoryMessages());
													mergeLecturerAudio(result); // 合并讲师语音

													if (state.noOlderMessages) {
														result.get(0).isFrist = true;
														CourseMessageEntity.ChatMessage tip = new CourseMessageEntity.ChatMessage();
														tip.isHead = true;
														state.getHistoryMessages().add(0, tip);
													}

													int addedCount = state.getHistoryMessages().size() - sizeBefore;
													// The view receives how many rows now sit above the
													// previous first row.
													view.setListPosition(addedCount);

													downloadAudioFiles(result);

													state.isReady = false;
												}
											});
								} else {
									if (state.noOlderMessages) {
										CourseMessageEntity.ChatMessage tip = new CourseMessageEntity.ChatMessage();
										tip.isHead = true;
										state.getHistoryMessages().add(0, tip);
										view.scrollToBottom();
									}
									// isReady is released on every outcome, including an empty
									// list, a server error and a failed request.
									state.isReady = false;
								}
							} else {
								state.isReady = false;
								view.showToast(result.msg);
							}
						}
					});
		}
	}

	/**
	 * 加载待读消息
	 */
	@Override
	public void loadPendingMessages() {
		// Polls for messages after the last entry of the message list, not the history. It is
		// skipped while a poll is in flight (isRecording), while isInteracting is set, or when
		// that entry has no message_imid.
		int count = state.getMessageList().size();

		if (count > 0 && !state.isRecording && !state.isInteracting) {
			final String lastMessage = state.getMessageList().get(count - 1).message_imid;
			if (!isEmpty(lastMessage)) {
				state.isRecording = true;
				// Only lecturer audio from this response is used, and mergeLecturerAudio drops any
				// audio already in the message list.
				state.courseRepository.getCourseMessages(courseId, String.valueOf(pageSize), lastMessage, "0", "0", "1")
						.subscribeOn(schedulers.ioScheduler())
						.observeOn(schedulers.mainThreadScheduler())
						.subscribe(new SimpleObserver<BaseEntity<CourseMessageEntity>>() {
							@Override
							public void onNext(BaseEntity<CourseMessageEntity> result) {
								super.onNext(result);
								if (result.isSuccess()) {
									CourseMessageEntity entity = result.res_data;
									if (entity != null && entity.message_list != null) {
										mergeLecturerAudio(entity.message_list);
									}
								} else { // ERR
									view.showToast(result.msg);
								}

								// Cleared after both success and server error; onError clears it
								// too.
								state.isRecording = false;
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);

								state.isRecording = false;
							}
						});
			}
		}
	}

	@Override
	public void stopPlayer() {
		view.showEmpty();
	}

	/**
	 * 加载最近消息
	 */
	private void loadRecentMessages() {
		// Fetches the latest page with no anchor. message_count becomes both the shown comment
		// count and the starting unread count.
		state.courseRepository.getCourseMessages(courseId, String.valueOf(pageSize), null, "1", null, "1")
				.subscribeOn(schedulers.ioScheduler())
				.observeOn(schedulers.mainThreadScheduler())
				.subscribe(new SimpleObserver<BaseEntity<CourseMessageEntity>>() {
					@Override
					public void onNext(BaseEntity<CourseMessageEntity> result) {
						super.onNext(result);
						if (result.isSuccess()) {
							CourseMessageEntity entity = result.res_data;
							if (entity != null) {
								view.showCommentCount(entity.message_count);
								state.unreadCount = entity.message_count; // 初始化未读消息数
								if (entity.message_list != null && entity.message_list.size() != 0) {
									List<CourseMessageEntity.ChatMessage> result2 = entity.message_list;
									// The page is reversed in place before being appended, so [c,
									// b, a] is added as [a, b, c]. The pending list is never
									// cleared here, so each call adds to it.
									Collections.reverse(result2);

									state.decodeAvatarUrls(result2); // 解压缩头像地址
									List<CourseMessageEntity.ChatMessage> messages = state.getPendingMessages();
									messages.addAll(result2);

									view.refreshStudentPreview(false);
								}
							}
						} else { //ERR
							view.showToast(result.msg);
						}
					}
				});
	}

	/**
	 * Runs on the calling thread and keeps lecturer audio whose message_imid is not yet in the
	 * message list, scanning the whole list for each candidate. A null message_imid never matches,
	 * so such messages always pass. toList also emits when nothing passes, so addMessages and
	 * downloadAudioFiles can receive an empty list.
	 */
	private void mergeLecturerAudio(List<CourseMessageEntity.ChatMessage> result) {
		Observable.fromIterable(result)
				.filter(new Predicate<CourseMessageEntity.ChatMessage>() {
					@Override
					public boolean test(CourseMessageEntity.ChatMessage item) throws Exception {
						return item.isLecturerSendAudio();
					}
				})
				.filter(new Predicate<CourseMessageEntity.ChatMessage>() {
					@Override
					public boolean test(CourseMessageEntity.ChatMessage item) throws Exception {
						for (CourseMessageEntity.ChatMessage message : state.getMessageList()) {
							if (item.message_imid != null && item.message_imid.equals(message.message_imid)) {
								return false;
							}
						}
						return true;
					}
				})
				.toList()
				.toObservable()
				.subscribe(new SimpleObserver<List<CourseMessageEntity.ChatMessage>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
						addDisposable(d);
					}

					@Override
					public void onNext(List<CourseMessageEntity.ChatMessage> result) {
						state.addMessages(result);
						downloadAudioFiles(result);

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});
	}

	/**
	 * 下载音频文件
	 */
	private void downloadAudioFiles(List<CourseMessageEntity.ChatMessage> result) {
		// Filtering runs on the io scheduler. The matching messages go to AudioDownloader as one
		// list with 0 as the second argument, and each emitted DownloadData is handled on the main
		// thread.
		Observable.fromIterable(result)
				.subscribeOn(schedulers.ioScheduler())
				.filter(new Predicate<CourseMessageEntity.ChatMessage>() {
					@Override
					public boolean test(CourseMessageEntity.ChatMessage m) throws Exception {
						return (m.isLecturerSendAudio()
								|| m.isLecturerReply()
								|| m.isLecturerInteraction())
								&& !isEmpty(m.getUrl());
					}
				})
				.toList()
				.toObservable()
				.flatMap(new Function<List<CourseMessageEntity.ChatMessage>, ObservableSource<AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage>>>() {
					@Override
					public ObservableSource<AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage>> apply(List<CourseMessageEntity.ChatMessage> m) throws Exception {
						return AudioDownloader.getInstance().downloadList(m, 0);
					}
				})
				.observeOn(schedulers.mainThreadScheduler())
				.subscribe(new SimpleObserver<AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage>>() {
					@Override
					public void onNext(AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage> result) {
						CourseMessageEntity.ChatMessage message = result.data;
						// m_path is set on the message object itself; a result without a file
						// leaves m_path unchanged.
						if (message != null && result.file != null) {
							message.m_path = result.file.getPath();
						}
						view.scrollToBottom();

						// The first download result after isMuted is set clears it and calls
						// onLiveStart once; later results only scroll.
						if (state.isMuted) {
							state.isMuted = false;
							view.onLiveStart();
						}
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});
	}


	/**
	 * 加载消息成功
	 */
	private void appendMessages(List<CourseMessageEntity.ChatMessage> result) {
		state.getHistoryMessages().addAll(result);
	}

	/**
	 * 结束直播
	 */
	public void endCourse() {
		// Sends getCourseSettings. On success, it marks the course ended ("2") in both state and
		// view and resets the repository cache; on failure, the status is left as it was.
		state.liveRepository.getCourseSettings(courseId)
				.subscribeOn(schedulers.ioScheduler())
				.observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
			@Override
			public void onNext(BaseEntity<Map<String, String>> value) {
				super.onNext(value);

				if (value.isSuccess()) {
					view.showToast(view.getString(R.string.course_ended));
					state.setCourseStatus("2");
					view.showCourseStatus("2");

					state.liveRepository.resetCache();
				} else {
					view.showToast(value.msg);
				}
			}


			@Override
			public void onError(Throwable e) {
				super.onError(e);
				view.showToast(view.getString(R.string.network_error));
			}
		});
	}

	public void startCountdown() {
		// Ticks only start while server time is before liveStartTime, beginning at once and then
		// every second.
		if (TimeUtils.currentServerTime() < liveStartTime) {
			countdownDisposable =
					Observable.interval(0L, 1L, TimeUnit.SECONDS)
							.subscribeOn(schedulers.ioScheduler())
							.observeOn(schedulers.mainThreadScheduler())
							.subscribe(new Consumer<Long>() {
								@Override
								public void accept(Long value) throws Exception {
									// Adds 500 to the time left. Example: 3000 left gives 3500 and
									// a countdown notice. Once the time left reaches 0 or below,
									// start is at most 500 and the else branch runs.
									long start = liveStartTime - TimeUtils.currentServerTime() + 500;
									if (start > 500) {
										String formatString = TimeUtils.formatCountdown(start);
										view.showNotice(view.getString(R.string.before_course_start, formatString));

										refreshPpt();
									} else {
										// Stops the ticks, clears the cache and reloads everything
										// through start.
										removeDisposable(countdownDisposable);
										state.liveRepository.resetCache();
										start();
									}
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) throws Exception {
									throwable.printStackTrace();
								}
							});
			addDisposable(countdownDisposable);
		}
	}

	/**
	 * 编辑密码
	 *
	 * @param password 密码
	 */
	public void updatePassword(final String password) {
		// Only the password and the version token carry values; every other argument is null or 0.
		if (courseUpdateTime != 0) {
			state.liveRepository.saveCourse(courseId,
					null,
					0,
					null,
					null,
					password,
					null,
					String.valueOf(courseUpdateTime))
					.subscribeOn(schedulers.ioScheduler())
					.observeOn(schedulers.mainThreadScheduler())
					.subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
						@Override
						public void onNext(BaseEntity<Map<String, String>> value) {
							super.onNext(value);

							if (value.isSuccess()) {
								if (value.res_data != null)
									courseUpdateTime = Long.valueOf(value.res_data.get("update_time"));
								view.showStatus(password);
								view.showToast(view.getString(R.string.edit_pwd_success));
							} else {
								view.showToast(value.msg);
							}
						}


						@Override
						public void onError(Throwable e) {
							super.onError(e);
							view.showToast(view.getString(R.string.network_error));
						}
					});
		} else {
			view.showToast(view.getString(R.string.edit_fail));
		}
	}
}
