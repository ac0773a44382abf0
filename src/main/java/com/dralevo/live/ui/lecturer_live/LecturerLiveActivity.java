/*
 * Runs a live-course screen in which a message list, a PPT pager and a chat input panel are driven
 * by two presenters. Both presenters share one LecturerLiveData that holds the course id, message
 * lists, PPT list and role flags. Presenter callbacks through LecturerLiveContract.View2 rebind
 * the lists, scroll them and choose which audio to play. The single AudioPlayerManager instance
 * reports progress back, so rows show playback, the PPT page follows markers stored with each
 * clip, and a finished clip hands over to the next message. A global layout listener watches the
 * root view height to swap between text and audio input, and EventBus events adjust bans, reload
 * data or end the course. initData and initListener read liveData and the presenters, so they
 * depend on createPresenters having run first.
 */
package com.dralevo.live.ui.lecturer_live;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.PasswordDialog;
import com.dralevo.live.dialog.QuestionDialog;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.ui.lecturer_live.msg.MsgUtils;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.AudioDownloader;
import com.dralevo.live.util.AudioPlayerManager;
import com.dralevo.live.util.AudioRecorderUtils;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.LecturerChatView;
import com.dralevo.live.view.NoTouchRecyclerView;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the View2 callbacks and a shared click handler. The role branches go by
 * liveData.isStudent() and isAssistant() as they stand, and course status strings decide which
 * edits and which playback are allowed.
 */
public class LecturerLiveActivity extends BaseActivity implements View.OnClickListener, LecturerLiveContract.View2 {
    private String courseId;

    private LecturerLivePresenter presenter;
    private LecturerChatPresenter chatPresenter;

    private LecturerLiveData liveData;


    private ToolBarView toolBar;
    private RecyclerView recyclerView;
    private NoTouchRecyclerView chatRecyclerView;
    private ViewPager pptViewPager;
    private TextView pageIndicator;
    private LecturerChatView chatView;
    private RelativeLayout touchLayout;
    private ImageView pptDefaultImage;
    private View pptLayout;
    private TextView hidePptText;
    private EditText tempEdit;
    private View rootView;

    private LecturerMessageAdapter messageAdapter;
    private LinearLayoutManager layoutManager;
    private QuestionDialog questionDialog;

    private AudioRecorderUtils audioRecorder;

    private TextView pptTipText;
    private PptPagerAdapter pptAdapter;

    /**
     * Kept in a field so onDestroy can remove the same instance from the root view's tree
     * observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Root view height seen on the first layout pass. Later heights are compared with it to
     * measure how far the window has shrunk, for example when the soft keyboard opens.
     */
    private int baseHeight;
    /**
     * Shrink amount from the previous layout pass. A new pass acts only when its offset differs
     * from this value by more than 30dp.
     */
    private int lastOffset;
    private TextView commentText;
    private TextView talkText;
    /**
     * Panel height recorded on the first hide/show toggle whose measured height is non-zero. It is
     * only read back in that click case.
     */
    private int pptHeight;
    /**
     * Handle of the one-shot interval started by the layout listener. It is disposed before a new
     * one starts, inside its own first tick, and in onDestroy.
     */
    private Disposable timerDisposable;
    /**
     * Collects the subscriptions for audio resolved from message_url in updateMessage, so
     * onDestroy cancels any that are still running.
     */
    private final CompositeDisposable audioDownloads = new CompositeDisposable();
    /**
     * Last password reported by showStatus, handed to the password dialog each time it opens.
     */
    private String currentPassword;
    private PasswordDialog passwordDialog;
    private View maskView;
    private TextView backPlayText;
    private View studentLayout;
    private PageStatusManager pageStatusManager;
    private TextView newMessageText;
    /**
     * Set by showTeacherName and passed to the course profit screen.
     */
    private String courseType;
    /**
     * PPT panel visibility saved before the keyboard opens (on the text input click and in
     * onStop). The layout listener restores it when the window returns to its base height.
     */
    private int pptVisibility;
    private StudentChatPreviewAdapter studentAdapter;
    /**
     * Backing list of the preview adapter. refreshStudentPreview clears it and refills it with at
     * most three items.
     */
    private List<CourseMessageEntity.ChatMessage> studentMessages;
    /**
     * Starts as "" rather than null, so the string switch statements on it always get a non-null
     * selector. showCourseStatus maps null or empty input back to "".
     */
    private String courseStatus = "";

    /**
     * Last non-null reward passed in by showReward; it is also forwarded to the message adapter.
     */
    private CourseInfoEntity.Reward reward;

    @Override
    protected int getLayoutId() {
        // Keep-screen-on is set here, before the layout id is returned, and cleared again in
        // onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_lecturer_live;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Returns null because this screen uses two presenters, which createPresenters supplies
        // instead.
        return null;
    }

    @Override
    protected List<BasePresenter2> createPresenters() {
        // Registered here and unregistered in onDestroy, so onEventMessage and onEvent receive
        // posts for the activity's whole life.
        EventBus.getDefault().register(this);
        courseId = getIntent().getStringExtra("course_id");
        // An empty or missing id shows a dialog and calls finish, but execution continues, so
        // liveData and both presenters are still built with that id.
        if (TextUtils.isEmpty(courseId)) {
            showToast("course_id = " + courseId);
            finish();
        }
        List<BasePresenter2> list = new ArrayList<>();
        // One LecturerLiveData instance is shared by both presenters, this activity and, through
        // initData, the adapters, so state written by one is read by the others.
        liveData = new LecturerLiveData(courseId);
        presenter = new LecturerLivePresenter(this, ServiceProvider.getHttpHelper(), liveData);
        chatPresenter = new LecturerChatPresenter(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper(), liveData);
        list.add(presenter);
        list.add(chatPresenter);
        return list;
    }

    @Override
    protected void initView() {
        toolBar = (ToolBarView) findView(R.id.toolbar);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        pptViewPager = (ViewPager) findView(R.id.view_pager);
        pageIndicator = (TextView) findView(R.id.tv_page_position);
        chatView = (LecturerChatView) findView(R.id.view_lecturer_chat);
        touchLayout = (RelativeLayout) findView(R.id.rl_bottom_touch);
        pptDefaultImage = (ImageView) findView(R.id.iv_ppt_default);
        pptLayout = findView(R.id.view_ppt);
        hidePptText = (TextView) findView(R.id.tv_hide_ppt);
        tempEdit = (EditText) findView(R.id.et_temp);
        rootView = findView(R.id.rl_root);
        pptTipText = (TextView) findView(R.id.tv_ppt_tip);
        commentText = (TextView) findView(R.id.tv_comment);
        talkText = (TextView) findView(R.id.tv_talk);
        maskView = findView(R.id.view_mengban);
        backPlayText = (TextView) findView(R.id.tv_back_play);
        studentLayout = findView(R.id.rl_student);
        // Builds the page status helper over the root view and sets its empty-state text and
        // image.
        pageStatusManager = new PageStatusManager.Builder((ViewGroup) rootView)
                .build()
                .setEmptyDescRes(R.string.course_not_exist).setEmptyImageRes(R.mipmap.image_course_none);
        newMessageText = (TextView) findView(R.id.tv_new_message);
        chatRecyclerView = (NoTouchRecyclerView) findView(R.id.recycler_view_chat);
    }

    @Override
    protected void initData() {
        // The recorder is a singleton. Its getState() value is compared with 0 and 2 in several
        // places below to gate keyboard handling, PPT markers, question dialogs and back
        // navigation.
        audioRecorder = AudioRecorderUtils.getInstance();
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter is handed liveData's history list as it is. After the presenters change that
        // list, notifyDataSetChanged is enough to refresh the rows.
        messageAdapter = new LecturerMessageAdapter(this, this, liveData.getHistoryMessages(), liveData, presenter, chatPresenter);
        // 打赏的上下文环境，课程id，打赏对象
        messageAdapter.setRewardContext(this, courseId, null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);

        // A second, separate layout manager drives the preview list, because a layout manager can
        // be attached to only one RecyclerView.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        studentMessages = new ArrayList<>();
        studentAdapter = new StudentChatPreviewAdapter(this, studentMessages);
        chatRecyclerView.setLayoutManager(manager);
        chatRecyclerView.setAdapter(studentAdapter);

        // The pager adapter reads liveData's PPT list. dismissDialog later calls
        // notifyDataSetChanged on it.
        pptAdapter = new PptPagerAdapter(this, liveData.getPptList());
        pptViewPager.setAdapter(pptAdapter);
        // Starts the main presenter. onEvent starts it again when PPTs are uploaded or a refresh
        // event arrives.
        presenter.start();

        // Waits 500 ms on the computation scheduler, then checks the record permission on the main
        // thread. If it is missing, a dialog offers a positive button that opens the app settings
        // page.
        Observable.timer(500, TimeUnit.MILLISECONDS).subscribeOn(ServiceProvider.getHttpHelper().computationScheduler()).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).subscribe(aLong -> {
            if (!PriceUtil.hasRecordPermission()) {
                DialogFactory.getInstance().showActionDialogWithCallback(this, null, getString(R.string.record_permission_decline), getString(R.string.cancel), getString(R.string.my_set), which -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityLauncher.openAppSettings(this);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from other screens refreshes the comment count and the preview list. Passing
        // false keeps refreshStudentPreview from posting the receive_student_message event.
        showCommentCount(liveData.unreadCount);
        refreshStudentPreview(false);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors setup: EventBus, the screen flag and the layout listener go first. The
        // player listeners are then set to null before the shared player is released, so it keeps
        // no callbacks into this activity.
        EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        AudioPlayerManager.getInstance().setPlayListener(null);
        AudioPlayerManager.getInstance().setProgressListener(null);
        AudioPlayerManager.getInstance().release();
        // Cancels a pending keyboard tick and every audio resolve still running in audioDownloads.
        // The composite is disposed, not cleared, so anything added to it later is disposed at
        // once.
        if (timerDisposable != null) timerDisposable.dispose();
        audioDownloads.dispose();
        liveData = null;
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        hidePptText.setOnClickListener(this);
        chatView.setOnClickListener(this);
        newMessageText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        talkText.setOnClickListener(this);
        backPlayText.setOnClickListener(this);
        pptTipText.setOnClickListener(this);

        // The share icon opens the same prompt dialog as the tv_live_share click, with type "1"
        // and the course id.
        toolBar.setRightIcon(R.mipmap.icon_share, v -> {
            DialogFactory.getInstance().showPromptDialog(this, "1", courseId);
        });
        // Tapping the toolbar smooth-scrolls the message list back to its first item.
        toolBar.setOnClickListener(v -> recyclerView.smoothScrollToPosition(0));

        // Page changes update the "current/total" label and may record a PPT marker for the audio
        // being recorded. For example, index 2 of 10 shows "3/10".
        pptViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setText((position + 1) + "/" + pptAdapter.getCount());
                CourseInfoEntity.CoursePPT coursePPT = liveData.getPptList().get(position);
                // Runs only while the recorder reports state 2 and the chat view holds an audio
                // file. Each page change then appends a marker whose offset is the file's duration
                // so far, so playback can later switch to this page at that point in the clip.
                if (audioRecorder.getState() == 2) {
                    if (chatView.getAudioFile() == null) return;
                    AudioPPTParams pptParams = new AudioPPTParams();
                    int duration = audioRecorder.getFileDuration(chatView.getAudioFile());
                    pptParams.image_id = coursePPT.image_id;
                    pptParams.offset = String.valueOf(duration);

                    // The marker is dropped when the chat view has no marker list.
                    if (chatView.getAudioPpt() != null) {
                        chatView.getAudioPpt().add(pptParams);
                    }
                }
            }
        });

        chatView.setOnAudioRecordListener(new LecturerChatView.AudioRecordListener() {
            @Override
            public void onRecordStart() {
                int position = pptViewPager.getCurrentItem();
                if (position < liveData.getPptList().size()) {
                    CourseInfoEntity.CoursePPT coursePPT = liveData.getPptList().get(position);
                    AudioPPTParams pptParams = new AudioPPTParams();
                    pptParams.image_id = coursePPT.image_id;
                    pptParams.offset = String.valueOf(0);

                    if (chatView.getAudioPpt() != null) {
                        chatView.getAudioPpt().add(pptParams);
                    }
                }

                MsgUtils.sendRecord(courseId, liveData.getRoomId(), "1");
            }

            @Override
            public void onRecordStop() {
                MsgUtils.sendRecord(courseId, liveData.getRoomId(), "0");
            }
        });

        chatView.setOnSendMsgListener(new LecturerChatView.SendMsgListener() {
            @Override
            public void onTextSend(String content) {
                // When isStudent() or isAssistant() is true, the text goes out through
                // sendLecturerText. Otherwise question mode chooses sendStudentQuestion over
                // sendStudentText.
                if (liveData.isStudent() || liveData.isAssistant()) {
                    chatPresenter.sendLecturerText(content);
                } else {
                    if (chatView.isQuestionMode()) {
                        chatPresenter.sendStudentQuestion(content);
                    } else {
                        chatPresenter.sendStudentText(content);
                    }
                }
            }

            @Override
            public void onAudioReady(File audioFile, List<AudioPPTParams> pptFiles) {
                // The recorded file and its page markers are handed to the chat presenter
                // together.
                chatPresenter.sendAudio(audioFile, pptFiles);
            }
        });


        // Loads more messages when the list nears either end. With 20 items, scrolling down with
        // the last visible index at 16 or more asks for newer messages. Scrolling up with the
        // first visible index below 4 asks for older ones.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.debug("LecturerLiveActivity", "onScrollStateChanged: newState = " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = layoutManager.findLastVisibleItemPosition();
                int firstItem = layoutManager.findFirstVisibleItemPosition();

                int count = messageAdapter.getItemCount();
                if (lastItem >= count - 4 && dy > 0) {
                    presenter.loadNewerMessages();
                }

                if (firstItem < 4 && dy < 0) {
                    presenter.loadHistoryMessages();
                }
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // History mode is set true only when the last item is fully visible; with 20
                // items, index 19 must be completely on screen. Any other scroll sets it false.
                chatPresenter.setHistoryMode((count - 1) == lastCompletelyVisibleItemPosition);

                // Each scroll rechecks whether the playing row has left the screen.
                updateBackPlayVisibility();
            }
        });

        // The chat view is given the main presenter, not the chat presenter.
        chatView.setPresenter(presenter);
        // A touch on the bottom area is consumed or not according to what
        // chatView.onBackKeyPressed returns.
        touchLayout.setOnTouchListener((v, event) -> chatView.onBackKeyPressed());

        // The question dialog is created once and reused by updateMessageStatus. A recorded answer
        // becomes an audio chat message through MsgUtils and is uploaded.
        questionDialog = new QuestionDialog(this);
        questionDialog.setOnRecordFinishListener((file, question) -> {
            CourseMessageEntity.ChatMessage chatMessage = MsgUtils.getQuestionsAudio(file, question, liveData);
            chatPresenter.uploadAudio(chatMessage);
        });

        // Ban toggles from the dialog are forwarded together with the message being replied to.
        questionDialog.setOnBanListener((replyMessage, isBanned) -> {
            chatPresenter.setUserBanned(replyMessage, isBanned);
        });

        // Input panel height changes: for isStudent or isAssistant the list jumps to its bottom.
        // The mask is shown whenever the panel is not at its base viewHeight.
        chatView.setOnHeightChangeListener(height -> {

            if (liveData.isStudent() || liveData.isAssistant()) {
                refreshList();
            }
            if (chatView.viewHeight == height) {
                maskView.setVisibility(View.GONE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }

        });

        // Keyboard detector that runs on every global layout pass. It compares the root height
        // with baseHeight and reacts only to jumps larger than 30dp.
        layoutListener = () -> {


            // While the password dialog is up and the chat text input is hidden, layout changes
            // are ignored and lastOffset keeps its old value.
            if (passwordDialog != null && passwordDialog.isShowing() && !chatView.isTextInputVisible()) {
                return;
            }
            // The first pass records the full height, which gives an offset of 0 at the start.
            if (baseHeight == 0) {
                baseHeight = rootView.getHeight();
            }
            int height = rootView.getHeight();
            // Example: baseHeight 1920 and height 1100 give an offset of 820. Coming from
            // lastOffset 0, the jump of 820 px exceeds 30dp, so text input is shown.
            int offset = baseHeight - height;
            if (lastOffset != offset) {
                if (Math.abs(lastOffset - offset) > DisplayUtils.dpToPx(this, 30.0F)) {
                    // Focus moves to the temp edit, and any pending tick is cancelled so only the
                    // newest change is applied.
                    tempEdit.requestFocus();
                    if (timerDisposable != null) timerDisposable.dispose();
                    // With the recorder in any non-zero state the change is dropped. The return
                    // comes before lastOffset is updated, so the same offset is compared again on
                    // the next pass.
                    if (AudioRecorderUtils.getInstance().getState() != 0) {
                        return;
                    }
                    // An interval with a 0 initial delay fires its first tick at once on the main
                    // thread, and that tick disposes the subscription, so this acts as a single
                    // deferred UI update.
                    Observable.interval(0, 300, TimeUnit.MILLISECONDS).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler()).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            timerDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Offset 0 means the window is back to its base height, so audio input
                            // shows with no mask. Any other offset shows text input with the mask.
                            if (offset == 0) {
                                chatView.showAudioInput();
                                maskView.setVisibility(View.GONE);
                            } else {
                                chatView.showTextInput();
                                maskView.setVisibility(View.VISIBLE);
                            }

                            chatView.resetQuestion();

                            // For isStudent, the PPT panel hides while the window is shrunk and
                            // returns to the pptVisibility saved before the keyboard opened. The
                            // list then jumps to its last item.
                            if (liveData.isStudent()) {

                                if (offset == 0) {
                                    pptLayout.setVisibility(pptVisibility);
                                } else {
                                    pptLayout.setVisibility(View.GONE);
                                }
                                refreshList();
                            }
                            // Disposing inside onNext stops the interval after this first tick.
                            timerDisposable.dispose();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            timerDisposable.dispose();
                            e.printStackTrace();
                        }
                    });
                }
            }
            // Updated on every pass that was not dropped above, including small changes under
            // 30dp.
            lastOffset = offset;
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        initAudioListeners();
    }

    /**
     * Shows the back-to-playing button only while audio plays and its row lies outside the visible
     * range. With visible rows 10 to 18, playing row 25 gives a down arrow and row 3 an up arrow.
     * A playingPosition of -1 first gets the up arrow, then the last check switches it to down.
     */
    private void updateBackPlayVisibility() {
        if (AudioPlayerManager.getInstance().isPlaying()) {
            int lastItem = layoutManager.findLastVisibleItemPosition();
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            if (playingPosition > lastItem || playingPosition < firstItem) {
                backPlayText.setVisibility(View.VISIBLE);

                if (playingPosition > lastItem) {
                    backPlayText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_more_down, 0);
                }
                if (playingPosition < firstItem) {
                    backPlayText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_more_up, 0);
                }
                if (playingPosition == -1) {
                    backPlayText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_more_down, 0);
                }
            } else {
                backPlayText.setVisibility(View.GONE);
            }
        } else {
            backPlayText.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter index of the message whose m_path matches the player's current file, or -1.
     * findPlayingPosition sets it, and it is reset to -1 when playback completes or stops.
     */
    private int playingPosition = -1;

    private void initAudioListeners() {
        // After a clip ends on its own, the message that follows the finished one is played; a
        // manual stop skips this.
        AudioPlayerManager.getInstance().setPlayListener(new AudioPlayerManager.PlayListener() {
            @Override
            public void onComplete() {
                // Indicators are reset first, then the message list is searched for the finished
                // file's path.
                File file = AudioPlayerManager.getInstance().getFinishedFile();
                updatePlayingIndicators(file, 0);
                if (file != null && !AudioPlayerManager.getInstance().isStoppedManually()) {
                    List<CourseMessageEntity.ChatMessage> list = liveData.getMessageList();
                    for (int i = 0; i < list.size(); i++) {
                        CourseMessageEntity.ChatMessage chatMessage = list.get(i);
                        if (file.getPath().equals(chatMessage.m_path)) {
                            // A matching message without a message_imid is skipped and the search
                            // continues.
                            if (TextUtils.isEmpty(chatMessage.message_imid)) {
                                continue;
                            }
                            // Example: with 10 messages and the match at index 6, n is 7. Since 7
                            // > 5, newer messages are requested, and message 7 is passed to
                            // updateMessage with autoPlay false. A match on the last index plays
                            // nothing.
                            int n = i + 1;
                            if (n < list.size()) {
                                chatMessage = list.get(n);
                                if (n > list.size() - 5) {
                                    presenter.loadNewerMessages();
                                }
                                updateMessage(chatMessage, 0, false);
                            }
                        }
                    }
                }
                // Cleared after the handoff; onPlayStart sets it again for the new clip.
                playingPosition = -1;
                updateBackPlayVisibility();
            }
        });

        AudioPlayerManager.getInstance().setProgressListener(new AudioPlayerManager.ProgressListener() {
            // Image id shown last, so showPptForAudio runs only when the matched page changes
            // rather than on every progress tick.
            private String lastImageId = null;

            @Override
            public void onPlayStart(File file) {
                updatePlayingIndicators(file, 0);
                // Finds the new clip's row before deciding whether the back-to-playing button is
                // needed.
                findPlayingPosition();
                updateBackPlayVisibility();
            }

            @Override
            public void onProgress(File file, int duration, int progress) {
                updatePlayingIndicators(file, progress);

                // Page markers come from the playing message's audio_image JSON. Without a
                // matching message or markers, only the indicators are updated.
                CourseMessageEntity.ChatMessage chatMessage = findPlayingMessage();
                if (chatMessage == null || chatMessage.audio_image == null) {
                    return;
                }

                // Picks the marker in force at this progress. With offsets 0, 5000 and 12000,
                // progress 7000 stops at index 2 (7000 < 12000) and takes index 1. Progress 15000
                // passes the last offset and takes index 2. Progress exactly 12000 matches no
                // branch and picks nothing, and so does an empty list.
                List<AudioPPTParams> list = JsonUtils.parseList(chatMessage.audio_image, AudioPPTParams.class);
                AudioPPTParams pptParams = null;
                for (int i = 0; i < list.size(); i++) {
                    AudioPPTParams params = list.get(i);

                    if (progress > Integer.valueOf(params.offset) && i == list.size() - 1) {
                        pptParams = list.get(i);
                        break;
                    } else if (progress < Integer.valueOf(params.offset) && i > 0) {
                        pptParams = list.get(i - 1);
                        break;
                    } else if (progress < Integer.valueOf(params.offset) && i == 0) {
                        pptParams = list.get(i);
                        break;
                    }
                }

                if (pptParams != null && pptParams.image_id != null && !pptParams.image_id.equals(lastImageId)) {
                    showPptForAudio(pptParams);
                    lastImageId = pptParams.image_id;
                }
            }

            @Override
            public void onPlayPause(File file) {
                // Pause resets every visible indicator to its idle icon and a clip level of 0.
                updatePlayingIndicators(file, 0);
            }

            @Override
            public void onPlayStop(File file) {
                // Stop also clears playingPosition and hides the back-to-playing button.
                updatePlayingIndicators(file, 0);
                playingPosition = -1;
                updateBackPlayVisibility();
            }
        });
    }

    /**
     * Walks only the rows currently attached to the list, reading the path, ClipDrawable and icon
     * stored as tags on each ll_audio view. Rows without that view are skipped.
     */
    private void updatePlayingIndicators(File file, int progress) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            View indicatorLayout = childAt.findViewById(R.id.ll_audio);
            if (indicatorLayout == null) {
                continue;
            }
            String tag = (String) indicatorLayout.getTag(R.id.message_path);
            ClipDrawable drawable = (ClipDrawable) indicatorLayout.getTag(R.id.clip_drawable);
            ImageView indicator = (ImageView) indicatorLayout.getTag(R.id.iv_audio_player);

            // A row is reset to level 0 and the idle icon when it has no path tag, when progress
            // is 0, or when its path differs from the file's absolute path.
            if (tag == null || progress == 0 || !tag.equals(file.getAbsolutePath())) {
                if (drawable != null && drawable.getLevel() != 0) {
                    drawable.setLevel(0);
                }
                if (drawable != null) {
                    indicator.setImageResource(R.mipmap.icon_bf01);
                }
            } else {
                if (drawable != null) {
                    // ClipDrawable levels run from 0 to 10000. Progress 3000 of a 12000 duration
                    // gives level 2500, so a quarter of the drawable is revealed.
                    drawable.setLevel((int) (progress * 1.0 / AudioPlayerManager.getInstance().getDuration() * 10000));
                }
                if (drawable != null) {
                    indicator.setImageResource(R.mipmap.icon_zt01);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_main:
                if (liveData.courseInfo != null) {
                }
                break;
            case R.id.tv_live_share:
                if (courseId != null) {
                    DialogFactory.getInstance().showPromptDialog(this, "1", courseId);
                } else {
                    LogUtil.debug(tag, "course_id is null");
                }
                break;
            case R.id.tv_live_number:
                // Opens the participant list with the room id, the current status string and the
                // isStudent flag.
                ActivityLauncher.startLiveNumber(this, courseId, liveData.getRoomId(), courseStatus, liveData.isStudent());

                break;
            case R.id.tv_ppt_manager:
            case R.id.tv_ppt_tip:
                // Status "1" opens the PPT manager, while "2" and "4" each show a dialog
                // explaining that editing is blocked. Any other value does nothing.
                switch (courseStatus) {
                    case "1":  //未开始
                        // Maps each PPT entry to its image_url and collects them into one list, in
                        // PPT list order, before opening the manager on the main thread.
                        Observable.fromIterable(liveData.getPptList()).map(coursePPT -> coursePPT.image_url).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler()).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).toList().subscribe(list -> {
                            ActivityLauncher.startPptManager(this, courseId, list);
                        });

                        break;
                    case "2":
                        showToast(getString(R.string.course_ended_no_edit));
                        break;
                    case "4":
                        showToast(getString(R.string.course_start_no_edit));
                        break;
                }
                break;
            case R.id.tv_password:
                // The dialog is created lazily once. Its password and listener are refreshed on
                // every open, so it shows the latest value from showStatus.
                if (passwordDialog == null) {
                    passwordDialog = new PasswordDialog(this);
                }

                passwordDialog.setCurrentPassword(currentPassword);
                passwordDialog.setOnPasswordListener(password -> presenter.updatePassword(password));
                passwordDialog.show();
                break;
            case R.id.tv_income:
                ActivityLauncher.startCourseProfit(this, courseId, courseType, liveData.isAssistant());
                break;
            case R.id.iv_text:
            case R.id.tv_student_input:
                // Saves the PPT panel visibility before the keyboard opens, so the layout listener
                // can restore it.
                pptVisibility = pptLayout.getVisibility();
                KeyboardUtil.showSoftInput2(tempEdit, this);
                break;
            case R.id.iv_pic:
                // hideLoading clears Glide's memory cache and requests GC before the image picker
                // opens. Request code 1 is matched in onActivityResult.
                hideLoading();
                ImageSelector.create().start(this, 1);
                break;
            case R.id.tv_new_message:
                refreshList();
                break;
            case R.id.tv_hide_ppt:
                recyclerView.requestFocus();
                // Recorded once, on the first toggle where the panel measures a non-zero height.
                if (pptHeight == 0) {
                    pptHeight = pptLayout.getHeight();
                }
                if (pptLayout.getVisibility() == View.GONE) {
                    hidePptText.setText(R.string.hide_ppt);
                    pptLayout.setVisibility(View.VISIBLE);
                } else {
                    hidePptText.setText(R.string.show_ppt);
                    pptLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_comment:
                // Toggles the preview list. While it is hidden, the label holds a tab character
                // instead of the count, matching showCommentCount.
                if (chatRecyclerView.getVisibility() == View.VISIBLE) {
                    chatRecyclerView.setVisibility(View.GONE);
                    commentText.setText("\t");
                    commentText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_zk_pl, 0, 0, 0);
                } else {
                    chatRecyclerView.setVisibility(View.VISIBLE);
                    commentText.setText(getString(R.string.comment_count_format, liveData.unreadCount));
                    commentText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_sq_pl, 0, 0, 0);
                }
                break;
            case R.id.tv_talk:
                // The interaction screen opens only when the chat view is not recording.
                if (!chatView.isRecording()) {
                    ActivityLauncher.startLecturerInteract(this, liveData);
                }
                break;
            case R.id.tv_back_play:
                // While audio plays and its row is known, the list smooth-scrolls to that row.
                // Otherwise the playing message's message_imid is passed to presenter.sendMessage
                // with "1".
                if (AudioPlayerManager.getInstance().isPlaying()) {
                    if (playingPosition != -1) {
                        scrollToPosition(playingPosition, true);
                    } else {
                        CourseMessageEntity.ChatMessage chatMessage = findPlayingMessage();
                        if (chatMessage != null && chatMessage.message_imid != null) {
                            presenter.sendMessage(chatMessage.message_imid, "1");
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        // Saves the PPT visibility when the screen stops, for the layout listener to restore
        // later.
        pptVisibility = pptLayout.getVisibility();
        super.onStop();
    }

    @Override
    public void showCourseStatus(String status) {
        // Null or empty status is stored as "", so later switches on courseStatus get a non-null
        // value.
        if (TextUtils.isEmpty(status)) {
            courseStatus = "";
        } else {
            courseStatus = status;
        }

        // Status "1" starts the presenter's countdown. Status "2" ends the chat view, posts
        // course_finish with the start time, then falls through into the "4" case. Both statuses
        // therefore show the PPT panel and its toggle only when the PPT list is non-empty.
        switch (courseStatus) {
            case "1":  //未开始
                presenter.startCountdown();
                break;
            case "2":
                chatView.setCourseEnded();
                // Reads liveData.courseInfo directly, so this path expects courseInfo to be
                // loaded.
                EventBus.getDefault().post(new EventEntity("course_finish", liveData.courseInfo.live_start_time));
            case "4":
                if (liveData.getPptList().size() == 0) {
                    hidePptText.setVisibility(View.GONE);
                    pptLayout.setVisibility(View.GONE);
                    hidePptText.setVisibility(View.GONE);
                } else {
                    hidePptText.setVisibility(View.VISIBLE);
                    pptLayout.setVisibility(View.VISIBLE);
                    hidePptText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void hideLoading() {
        // Clears Glide's in-memory image cache and asks the VM to collect garbage. It is also
        // called before the image picker opens.
        Glide.get(MyApplication.getInstance()).clearMemory();
        System.gc();
    }

    /**
     * Moves the pager to the page whose image_id matches the marker. A null marker or no match
     * leaves the page as it is, and setCurrentItem is skipped when that page is already shown.
     */
    public void showPptForAudio(AudioPPTParams paramsNew) {
        if (paramsNew != null) {
            for (int i = 0; i < liveData.getPptList().size(); i++) {
                CourseInfoEntity.CoursePPT pptInfo = liveData.getPptList().get(i);
                if (pptInfo.image_id.equals(paramsNew.image_id)) {
                    if (pptViewPager.getCurrentItem() != i) {
                        pptViewPager.setCurrentItem(i);
                    }
                }
            }
        }
    }

    @Override
    public void showEmpty() {
        // An empty result sends the user to the course detail screen, along with liveData's
        // status.
        ActivityLauncher.startCourseDetail(this, courseId, liveData.getCourseStatus());
    }

    @Override
    public void setRecording(boolean ban) {
        // The chat view's ban state is true when courseInfo.ban_status equals "1" and false
        // otherwise, including when courseInfo is null. The ban argument only decides whether
        // receive_ban_message is posted.
        if (liveData.courseInfo != null && "1".equals(liveData.courseInfo.ban_status)) {
            chatView.setBanStatus(true);
        } else {
            chatView.setBanStatus(false);
        }
        if (ban) {
            EventBus.getDefault().post(new EventEntity("receive_ban_message", null));
        }
    }

    @Override
    public void onLiveStart() {
        // Live start plays the first message in the message list without autoplay; an empty list
        // does nothing.
        List<CourseMessageEntity.ChatMessage> list = liveData.getMessageList();
        if (list.size() > 0) {
            CourseMessageEntity.ChatMessage chatMessage = list.get(0);
            updateMessage(chatMessage, 0, false);
        }
    }

    @Override
    public void updateMessageStatus(CourseMessageEntity.ChatMessage chatMessage, boolean isBanned) {
        // The question dialog opens only while the recorder is at state 0 and the course status is
        // not "2".
        if (audioRecorder.getState() == 0) {
            if ("2".equals(courseStatus)) {
                return;
            }
            if (questionDialog != null) {
                questionDialog.setMessage(chatMessage, liveData.isStudent(), isBanned);
                questionDialog.show();
            }
        }
    }

    @Override
    public void showMessage(CourseMessageEntity.ChatMessage chatMessage) {
        // Incoming messages are played only when nothing is already playing, so a new message
        // never interrupts a clip.
        if (!AudioPlayerManager.getInstance().isPlaying()) {
            updateMessage(chatMessage, 0, false);
        }
    }

    @Override
    public void updateMessage(CourseMessageEntity.ChatMessage chatMessage, int position, boolean autoPlay) {
        LogUtil.debug("LecturerLiveActivity", "playerAudio m_path 1: " + chatMessage.m_path);
        LogUtil.debug("LecturerLiveActivity", "playerAudio message_url: " + chatMessage.message_url);

        // A message with a local m_path plays at once. Otherwise a message_url is first resolved
        // through liveData on the io scheduler, and a message with neither does nothing.
        if (chatMessage.m_path != null) {
            AudioPlayerManager.getInstance().play(new File(chatMessage.m_path), 0, autoPlay);
            chatPresenter.downloadAudioIfNeeded(chatMessage);
            // playingAudioId is recorded only for messages where isLecturerSendAudio is true;
            // onLiveEnd clears it.
            if (chatMessage.isLecturerSendAudio()) {
                liveData.playingAudioId = chatMessage.message_imid;
            }
        } else if (chatMessage.message_url != null) {
            liveData.resolveAudioMedia(chatMessage).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler()).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).subscribe(new SimpleObserver<AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    // Tracked so onDestroy cancels a resolve that has not finished.
                    audioDownloads.add(d);
                }

                @Override
                public void onNext(AudioDownloader.DownloadData<CourseMessageEntity.ChatMessage> downloadData) {
                    LogUtil.debug("LecturerLiveActivity", "playerAudio2 downloadData: 1");
                    CourseMessageEntity.ChatMessage chatMessage = downloadData.data;
                    // A result without message data or without a file is ignored.
                    if (chatMessage == null || downloadData.file == null) {
                        return;
                    }
                    LogUtil.debug("LecturerLiveActivity", "playerAudio2 downloadData: 2 " + downloadData.file.getPath());
                    // Writes the downloaded path back into the message. The next updateMessage for
                    // it then takes the local-path branch, and findPlayingPosition can match it.
                    chatMessage.m_path = downloadData.file.getPath();

                    AudioPlayerManager.getInstance().play(new File(chatMessage.m_path), 0, autoPlay);
                    chatPresenter.downloadAudioIfNeeded(chatMessage);
                    if (chatMessage.isLecturerSendAudio()) {
                        liveData.playingAudioId = chatMessage.message_imid;
                    }
                }
            });
        }
    }

    @Override
    public void onLiveEnd() {
        // Stops playback through stop(true) and clears the id of the audio being played.
        AudioPlayerManager.getInstance().stop(true);
        liveData.playingAudioId = null;
    }

    @Override
    public void showReward(CourseInfoEntity.Reward reward) {
        // A null reward is ignored, leaving the previous reward context in place.
        if (reward == null) {
            return;
        }
        this.reward = reward;
        messageAdapter.setRewardContext(this, courseId, reward);
    }

    @Override
    public void showPptImage(String message) {
        chatView.showErrorDialog(message);
    }

    @Override
    public void showUnreadCount(int unreadCount) {
        // The label text is set even for 0 and then hidden; any other count shows it.
        newMessageText.setText(getString(R.string.new_msg_format, unreadCount));

        if (unreadCount == 0) {
            newMessageText.setVisibility(View.GONE);
        } else {
            newMessageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAudioReadList(List<String> imagePaths, int position) {
        ImagePagerActivity.start(this, imagePaths, position);
    }

    @Override
    public void showNotice(String message) {

    }

    @Override
    public void showQuestion(String question) {

    }

    @Override
    public void showTitle(String message) {
        toolBar.setCenterText(message);
    }

    @Override
    public void scrollToBottom() {
        // Despite the name, this only rebinds all rows and recomputes playingPosition; it does not
        // scroll.
        messageAdapter.notifyDataSetChanged();
        findPlayingPosition();
    }

    @Override
    public void setInteractEnabled(boolean enabled) {
        // Rebinds the rows, and true also smooth-scrolls to the last item through setLoading.
        // playingPosition is then recomputed, since indices may have shifted.
        messageAdapter.notifyDataSetChanged();
        if (enabled) {
            setLoading(true);
        }
        findPlayingPosition();
    }

    @Override
    public void setListPosition(int position) {
        messageAdapter.notifyDataSetChanged();
        // Jumps without animation to the given position; scrollToPosition ignores position 0 or
        // less.
        scrollToPosition(position, false);
        findPlayingPosition();
    }

    /**
     * Searches the adapter's history list for the player's current file path, and the last match
     * wins. -1 is stored and returned when nothing plays or nothing matches.
     */
    private int findPlayingPosition() {
        File currentFile = AudioPlayerManager.getInstance().getCurrentFile();
        playingPosition = -1;
        if (currentFile != null) {
            List<CourseMessageEntity.ChatMessage> list = liveData.getHistoryMessages();
            for (int i = 0; i < list.size(); i++) {
                CourseMessageEntity.ChatMessage chatMessage = list.get(i);
                if (chatMessage.m_path != null) {
                    if (chatMessage.m_path.equals(currentFile.getPath())) {
                        playingPosition = i;
                    }
                }
            }
        }
        return playingPosition;
    }

    /**
     * Unlike findPlayingPosition, this searches liveData.getMessageList. It returns the first
     * message whose m_path equals the current file path, or null.
     */
    private CourseMessageEntity.ChatMessage findPlayingMessage() {
        File currentFile = AudioPlayerManager.getInstance().getCurrentFile();
        if (currentFile != null) {
            List<CourseMessageEntity.ChatMessage> list = liveData.getMessageList();
            for (int i = 0; i < list.size(); i++) {

                CourseMessageEntity.ChatMessage chatMessage = list.get(i);
                if (chatMessage.m_path != null) {
                    if (chatMessage.m_path.equals(currentFile.getPath())) {
                        return chatMessage;
                    }
                }
            }
        }
        return null;
    }

    public void scrollToPosition(int position, boolean smoothScroll) {
        // Positions of 0 and below are ignored. The immediate path also sets the same adapter
        // again, which makes the list rebind all of its rows.
        if (position > 0) {
            if (smoothScroll) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
                recyclerView.setAdapter(messageAdapter);
            }
        }
    }

    @Override
    public void refreshStudentPreview(boolean notifyStudentMessage) {
        // Fills the preview with up to three pending messages of type "1", then reverses them.
        // Pending a(1), b(2), c(1), d(1), e(1) collects a, c and d, stops there, and shows d, c,
        // a.
        List<CourseMessageEntity.ChatMessage> list = liveData.getPendingMessages();
        studentMessages.clear();
        for (CourseMessageEntity.ChatMessage chatMessage : list) {
            if ("1".equals(chatMessage.message_type)) {
                studentMessages.add(chatMessage);
                if (studentMessages.size() == 3) {
                    break;
                }
            }
        }
        Collections.reverse(studentMessages);
        studentAdapter.notifyDataSetChanged();

        // Callers pass true to also post receive_student_message on the EventBus.
        if (notifyStudentMessage) {
            EventBus.getDefault().post(new EventEntity("receive_student_message", null));
        }
    }

    @Override
    public void refreshList() {
        // Jumps without animation to the last item of the message list.
        recyclerView.scrollToPosition(layoutManager.getItemCount() - 1);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // true smooth-scrolls to the last item, and false jumps there without animation.
        if (isLoading) {
            recyclerView.smoothScrollToPosition(layoutManager.getItemCount() - 1);
        } else {
            recyclerView.scrollToPosition(layoutManager.getItemCount() - 1);
        }
    }

    @Override
    public void showTeacherName(String courseType) {
        this.courseType = courseType;
        // Any course type other than "1" calls markPasswordSet on the chat view.
        if (!"1".equals(courseType)) {
            chatView.markPasswordSet();
        }
    }

    @Override
    public void showCommentCount(int unread) {
        // The count shows only while the preview list is visible; otherwise the label holds a
        // single tab character.
        if (chatRecyclerView.getVisibility() == View.VISIBLE) {
            commentText.setText(getString(R.string.comment_count_format, unread));
        } else {
            commentText.setText("\t");
        }
    }

    @Override
    public void showStatus(String password) {
        // Stores the latest password and closes the password dialog if it is open.
        currentPassword = password;
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public void dismissDialog() {
        // Despite the name, this refreshes the PPT pages, shows the preview list and student area,
        // then sets up the rest by role.
        pptAdapter.notifyDataSetChanged();
        chatRecyclerView.setVisibility(View.VISIBLE);
        studentLayout.setVisibility(View.VISIBLE);

        // isStudent gets the lecturer menu and a visible PPT panel. An empty PPT list shows a
        // placeholder image and tip; otherwise the "current/total" label is shown.
        if (liveData.isStudent()) {
            chatView.setupLecturerMenu();
            pptLayout.setVisibility(View.VISIBLE);
            hidePptText.setVisibility(View.VISIBLE);
            if (liveData.getPptList().size() == 0) {
                pptDefaultImage.setVisibility(View.VISIBLE);
                pptTipText.setVisibility(View.VISIBLE);
                pageIndicator.setText("");
            } else {
                pptDefaultImage.setVisibility(View.GONE);
                pptTipText.setVisibility(View.GONE);
                pageIndicator.setText((pptViewPager.getCurrentItem() + 1) + "/" + liveData.getPptList().size());
            }
        } else if (liveData.isAssistant()) {

            // isAssistant with guest_status gets the student menu and no placeholder. Without
            // guest_status, or for any other role, a guest_out_of_date dialog is shown.
            if (liveData.courseInfo != null && liveData.courseInfo.guest_status) {
                chatView.setupStudentMenu();

                pptDefaultImage.setVisibility(View.GONE);
                pptTipText.setVisibility(View.GONE);
                if (liveData.getPptList().size() == 0) {
                    pageIndicator.setText("");
                } else {
                    pageIndicator.setText((pptViewPager.getCurrentItem() + 1) + "/" + liveData.getPptList().size());

                }
            } else {
                showToast(getString(R.string.guest_out_of_date));

            }
        } else {
            showToast(getString(R.string.guest_out_of_date));

        }
    }

    @Override
    public void showToast(String message) {
        // Shown as a titled dialog rather than a transient toast, and setCancelable(false) keeps
        // back presses and outside touches from closing it.
        DialogFactory.getInstance().showTitledDialog(this, null, message, null).setCancelable(false);
    }

    @Override
    public void finish() {
        // Null when finish comes from createPresenters, before initData
        if (audioRecorder != null) audioRecorder.stopRecord();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the image picker started in onClick. Its selection arrives
        // under "select_result", and an empty selection sends nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            List<String> list = data.getStringArrayListExtra("select_result");
            if (list.isEmpty()) {
                return;
            }
            chatPresenter.sendImages(list);
        }
    }

    @Override
    public void onBackPressed() {
        // With the recorder in any non-zero state, leaving asks for confirmation first. The
        // positive button calls the superclass back handler directly, bypassing this override.
        if (audioRecorder.getState() != 0) {
            DialogFactory.getInstance().showActionDialogWithCallback(this, null, getString(R.string.cancel_record_confirm), getString(R.string.cancel), getString(R.string.sure), which -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LecturerLiveActivity.super.onBackPressed();
                }
            });
        } else {
            // Otherwise the chat view decides: true from tryConsumeBackKey lets the default back
            // handling run.
            if (chatView.tryConsumeBackKey()) {
                super.onBackPressed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Message message) {
        // Chat packets posted on the EventBus are passed to the chat presenter on the main thread.
        chatPresenter.onEventMessage(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity entity) {

        // Keys: an incoming call finishes any recording, and a pay event closes the reward dialog.
        // action_send_audio uploads the given message. ban and ban_no edit liveData's banned user
        // ids, for this course only. The refresh events restart the presenter, and course_edit
        // ends the chat when the new status is "2".
        switch (entity.key) {
            case "call_state_ringing":
                //电话来时 终止录音
                chatView.finishRecordIfRecording();
                break;
            case "action_wx_pay":
                messageAdapter.dismissRewardDialog();
                break;
            case "action_send_audio":
                CourseMessageEntity.ChatMessage chatMessage = (CourseMessageEntity.ChatMessage) entity.value;
                chatPresenter.uploadAudio(chatMessage);
                break;
            case "ban":
                Map<String, String> compeleteMap = cast(entity.value);
                String userId2 = compeleteMap.get("user_id");
                String courseId2 = compeleteMap.get("course_id");
                // Ban updates for other courses are ignored. courseId is compared first, so a null
                // course_id in the map simply fails the match.
                if (courseId.equals(courseId2)) {
                    liveData.getBannedUserIds().add(userId2);
                }
                break;
            case "ban_no":
                compeleteMap = cast(entity.value);
                userId2 = compeleteMap.get("user_id");
                courseId2 = compeleteMap.get("course_id");
                if (courseId.equals(courseId2)) {
                    liveData.getBannedUserIds().remove(userId2);
                }
                break;
            case "ppt_upload_success":
            case "COURSE_REFRESH_UI":
                presenter.start();
                break;
            case "course_edit":
                CourseDetailsEntity result = (CourseDetailsEntity) entity.value;
                // Ends the chat only when the edited course reports live_course_status "2"; a null
                // result is ignored.
                if (result != null && "2".equals(result.course_info.live_course_status)) {
                    chatView.setCourseEnded();
                }
                break;
        }
    }
}
