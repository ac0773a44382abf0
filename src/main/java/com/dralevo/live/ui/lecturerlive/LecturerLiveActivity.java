/*
 * Runs the lecturer's side of a live course: a slide pager, a message list and an audio timeline
 * all fed from one CourseData, with PptPresenter and ChatPresenter reporting back through the
 * LecturerLiveView callbacks implemented here. The record button switches between startRecord and
 * stopRecord. These drive AudioRecorder, the presenters' timers and the recording overlay, and on
 * a normal stop they pass the file and the slide list gathered during recording to ChatPresenter.
 * liveStatus, set by onLiveStatusChanged, decides what the lecturer may do: edit slides, record,
 * or open the message dialog. EventBus events deliver chat messages, reload requests, ban-list
 * changes and call interruptions. Guide overlays are revealed one at a time in an order kept by
 * flags in the session's user config.
 */
package com.dralevo.live.ui.lecturerlive;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrera.common.xmpp.packet.Message;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.ChatMessageDialog;
import com.dralevo.live.dialog.DialogBuilder;
import com.dralevo.live.dialog.PasswordDialog;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.ui.lecturerlive.msg.MsgUtils;
import com.dralevo.live.util.AudioRecorder;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.FileUtils;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.IntentNavigator;
import com.dralevo.live.util.KeyboardUtils;
import com.dralevo.live.util.LogUtils;
import com.dralevo.live.util.PermissionUtils;
import com.dralevo.live.util.RecordStateHolder;
import com.dralevo.live.util.SessionManager;
import com.dralevo.live.view.AudioSeekView;
import com.dralevo.live.view.LecturerChatView;
import com.dralevo.live.view.ProgressImage;
import com.dralevo.live.view.ToolBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * Clicks and the long press on the record button both arrive here. onLongClick returns false, so
 * the long press is not reported as consumed.
 */
public class LecturerLiveActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, LecturerLiveContract.LecturerLiveView
{
    Subscription timerSubscription;
    private ToolBarView toolbar;
    private RecyclerView recyclerView;
    ViewPager            pagerView;
    TextView pagePositionText;
    RelativeLayout bottomTouchLayout;

    private ChatMessageDialog chatMessageDialog;

    MessageListAdapter messageAdapter;

    LecturerChatView              chatView;
    private AudioSeekView         audioSeekView;
    private TextView       previewTipText;
    private TextView       previewTimeText;
    private ImageView      pptDefaultImage;
    private ImageView      audioPlayButton;
    ValueAnimator   animator;
    EditText        tempEditText;
    LinearLayout    audioTimeLayout;
    ProgressImage   audioProgressImage;
    private ImageView    audioLevelImage;
    private TextView     audioTimeText;
    private TextView     audioTipText;
    private TextView     newMessageText;
    LinearLayout audioProgressLayout;
    TextView     audioProgressText;

    /**
     * Guide overlays run in the order more, question, record, end. Each one is hidden once its
     * user-config flag is set, and the next is only revealed when the previous flag is already
     * true.
     */
    private ImageView yindaoKakeImage;
    private ImageView yindaoWentiImage;
    private ImageView yindaoMoreImage;
    private ImageView yindaoEndImage;

    PasswordDialog passwordDialog;

    PptPagerAdapter        pptPagerAdapter;
    PptPresenter           pptPresenter;
    ChatPresenter          chatPresenter;
    LinearLayoutManager    layoutManager;
    AudioRecorder          audioRecorder;      //录音
    File                   recordFile;
    /**
     * Slides that belong to the recording in progress. startRecord recreates the list and seeds it
     * with the current page at offset "0". stopRecord sends it with the file and clears it, unless
     * the stop is a cancel.
     */
    List<AudioPPTParams>   audioPptParams;
    /**
     * One instance shared by both presenters. Its message, slide and audio lists are also handed
     * to the adapters and the seek view, so the views can display changes the presenters make to
     * it.
     */
    CourseData             courseData;
    /**
     * Both ids come from intent extras and go with every record start and stop message sent
     * through MsgUtils.
     */
    String                 courseId;
    private String         mCourseId;
    private String         courseType;
    private String         coursePassword;
    /**
     * Starts empty, so none of the status switches in onClick match until onLiveStatusChanged
     * stores a real value.
     */
    private String         liveStatus      = "";//直播状态
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set by a long press on the record button and reset by startRecord. While it is true, tick
     * and progress updates are ignored.
     */
    boolean                cancelRecord    = false;
    /**
     * Written by the call_state_ringing event and read by onResume, together with recordFile, to
     * offer sending an interrupted recording.
     */
    public int callState;
    int pendingRecordCount;

    @Override
    protected int getLayoutId()
    {
        // The keep-screen-on flag is added while the layout is supplied and cleared again in
        // onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_lecturer_live;
    }

    @Override
    protected BasePresenter createPresenter()
    {
        return null;
    }

    @Override
    protected List<BasePresenter> createPresenters()
    {
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        courseId = getIntent().getStringExtra("course_id");
        mCourseId = getIntent().getStringExtra("m_course_id");
        // Missing ids only raise a toast. Construction continues with the empty or null value, and
        // the toast shows that value.
        if (TextUtils.isEmpty(courseId))
        {
            showToast("course_id = " + courseId);
        }
        if (TextUtils.isEmpty(mCourseId))
        {
            showToast("m_course_id = " + mCourseId);
        }
        List<BasePresenter> list = new ArrayList<>();
        // initData reads courseData and chatPresenter, so it depends on this method having run
        // first.
        courseData = new CourseData(courseId, mCourseId);
        pptPresenter = new PptPresenter(this, ConfigUtils.getDataRepository(), ConfigUtils.getSchedulers(), courseData);
        chatPresenter = new ChatPresenter(this, ConfigUtils.getDataRepository(), ConfigUtils.getSchedulers(), courseData);
        list.add(pptPresenter);
        list.add(chatPresenter);
        return list;
    }

    @Override
    protected void initViews()
    {
        toolbar = (ToolBarView) findView(R.id.toolbar);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        pagerView = (ViewPager) findView(R.id.view_pager);
        pagePositionText = (TextView) findView(R.id.tv_page_position);
        audioSeekView = (AudioSeekView) findView(R.id.audio_seek_view);
        audioProgressLayout = (LinearLayout) findView(R.id.ll_audio_progress);
        audioProgressText = (TextView) findView(R.id.tv_audio_progress);
        audioPlayButton = (ImageView) findView(R.id.iv_audio_player);
        chatView = (LecturerChatView) findView(R.id.view_lecturer_chat);
        bottomTouchLayout = (RelativeLayout) findView(R.id.rl_bottom_touch);
        previewTipText = (TextView) findView(R.id.tv_preview_tip);
        previewTimeText = (TextView) findView(R.id.tv_preview_time);
        pptDefaultImage = (ImageView) findView(R.id.iv_ppt_default);
        tempEditText = (EditText) findView(R.id.et_temp);
        yindaoKakeImage = (ImageView) findView(R.id.iv_yindao_kake);
        yindaoWentiImage = (ImageView) findView(R.id.iv_yindao_wenti);
        yindaoMoreImage = (ImageView) findView(R.id.iv_yindao_more);
        yindaoEndImage = (ImageView) findView(R.id.iv_yindao_end);
        audioTimeLayout = (LinearLayout) findView(R.id.ll_lecturer_audio_time);
        audioProgressImage = (ProgressImage) findView(R.id.progress_image);
        audioLevelImage = (ImageView) findView(R.id.iv_audio_level);
        audioTimeText = (TextView) findView(R.id.tv_lecturer_audio_time);
        audioTipText = (TextView) findView(R.id.tv_lecturer_audio_tip);
        newMessageText = (TextView) findView(R.id.tv_new_message);

        // show the first guide overlay that has not been seen yet
        if (!SessionManager.getInstance().getUserConfig().isMoreGuideShown())
        {
            yindaoMoreImage.setVisibility(View.VISIBLE);
        }
        else
        {
            if (!SessionManager.getInstance().getUserConfig().isQuestionGuideShown())
            {
                yindaoWentiImage.setVisibility(View.VISIBLE);
            }
            else
            {
                if (!SessionManager.getInstance().getUserConfig().isRecordGuideShown())
                {
                    // The record guide points at the record button, so it is shown only if the
                    // button is already visible. setAudioPlayVisible shows it later when the
                    // button appears.
                    if (audioPlayButton.getVisibility() == View.VISIBLE)
                    {
                        yindaoKakeImage.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // The end guide also needs hasRecorded, which stopRecord sets after the first
                    // recording stops.
                    if (!SessionManager.getInstance().getUserConfig().isEndGuideShown() && SessionManager.getInstance().getUserConfig().hasRecorded())
                    {
                        yindaoEndImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void initData()
    {
        audioRecorder = AudioRecorder.getInstance();
        // The third argument requests reverse layout, so adapter position 0 is drawn at the bottom
        // of the list.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.a(true);
        messageAdapter = new MessageListAdapter(this, courseData.getMessages(), chatPresenter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        pptPagerAdapter = new PptPagerAdapter(this, courseData.getPpts());
        pagerView.setAdapter(pptPagerAdapter);
        audioSeekView.setData(courseData.getAudios());
        // refreshPptPage and refreshMessages dereference the adapters, so the adapters are created
        // before loading starts.
        pptPresenter.reload();
        Observable.b(500L, TimeUnit.MILLISECONDS).b(ConfigUtils.getSchedulers().computation()).a(ConfigUtils.getSchedulers().ui()).a(new CourseLoadSubscriber(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // recordFile being non-null means a recording was started. The dialog cannot be dismissed,
        // so the lecturer must choose whether to send it.
        if (callState == TelephonyManager.CALL_STATE_RINGING && recordFile != null)
        {
            DialogBuilder.getInstance().show(this, null, "讲课录音被中断，是否发送该条录音？", "", "", new ResumeRecordListener(this)).setCancelable(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bottomTouchLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // Detaches any listener from the shared RecordStateHolder instance, so it no longer calls
        // into this finished activity.
        RecordStateHolder.getInstance().setListener((RecordStateHolder.StateListener) null);
        // A nonzero state means a recording is running. cancel=true discards it instead of sending
        // it.
        if (audioRecorder.getState() != 0) {stopRecord(true, true); }
        if (timerSubscription != null) {timerSubscription.E_();}
        if (animator != null) {animator.cancel();}
    }

    @Override
    protected void initListeners()
    {
        chatView.setOnClickListener(this);
        audioPlayButton.setOnClickListener(this);
        newMessageText.setOnClickListener(this);
        pagerView.a(new PptPageChangeListener(this));
        audioPlayButton.setOnLongClickListener(this);
        audioPlayButton.setOnTouchListener(new RecordTouchListener(this));
        audioSeekView.setOnPPTChangeListener(new PptChangeListener(this));
        audioSeekView.setOnAudioScrollListener(new AudioScrollListener(this));
        audioSeekView.setOnClickPositionListener(new AudioClickListener(this));
        audioSeekView.setOnPlayPositionListener(new AudioPlayPositionListener(this));
        chatView.setOnSendMsgListener(new ChatSendListener(this));
        recyclerView.setOnScrollListener(new MessageScrollListener(this));
        chatView.setPresenter(pptPresenter);
        bottomTouchLayout.setOnTouchListener(new BottomTouchListener(this));

        chatMessageDialog = new ChatMessageDialog(this);
        chatMessageDialog.setOnActionListener(new ChatMessageActionListener(this));
        chatMessageDialog.setOnDeleteListener(new ChatMessageDeleteListener(this));

        // Kept in a field so onDestroy can remove this same instance from the view tree observer.
        layoutListener = new GlobalLayoutListener(this);
        bottomTouchLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_income:
                //收益
                Map<String, String> payParams = new HashMap<String, String>();
                // courseType "2" gives "0", and any other value (including null) gives "1". For
                // example, courseType "1" gives course_amount "1".
                String course_amount = "2".equals(courseType) ? "0" : "1";
                payParams.put("room_id", SessionManager.getInstance().getUserConfig().getRoomId());
                payParams.put("course_id", courseId);
                payParams.put("course_amount", course_amount);
                IntentNavigator.toIncome(this, SessionManager.getInstance().getUserId(), payParams);
                break;
            case R.id.iv_text:
                //键盘
                KeyboardUtils.showKeyboard(tempEditText, LecturerLiveActivity.this);
                break;
            case R.id.iv_pic:
                //相册
                clearImageCache();
                ImageSelector.getInstance().open(this, 1);
                break;
            case R.id.tv_ppt_manager:
                // Slides can be edited only in status "1" or "4", and only while no audio exists.
                // For example, status "4" with one recorded audio gives the started toast, and
                // status "2" gives the ended toast. Any other status, including the initial empty
                // one, does nothing.
                switch (liveStatus)
                {
                    case "1":
                    case "4":
                        if (courseData.getAudios().size() == 0)
                        {
                            // Passes courseData's slides through PptItemMapper using the io and ui
                            // schedulers, ending in PptManagerSubscriber.
                            Observable.a(courseData.getPpts()).d(new PptItemMapper(this)).b(ConfigUtils.getSchedulers().io()).a(ConfigUtils.getSchedulers().ui()).l().b(new PptManagerSubscriber(this));
                        }
                        else
                        {
                            showToast("直播已开始，不能编辑PPT");
                        }
                        break;
                    case "2":
                        showToast("直播已结束，不能编辑PPT");
                        break;

                }
                break;
            case R.id.iv_tiwen:
                // The question guide only advances after the more guide is done, which keeps the
                // guide order. It then reveals the record guide if the record button is visible.
                if (!SessionManager.getInstance().getUserConfig().isQuestionGuideShown())
                {
                    if (SessionManager.getInstance().getUserConfig().isMoreGuideShown())
                    {
                        SessionManager.getInstance().getUserConfig().setQuestionGuideShown(true);
                        yindaoWentiImage.setVisibility(View.GONE);
                        if (audioPlayButton.getVisibility() == View.VISIBLE)
                        {
                            yindaoKakeImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Question mode is entered only when the chat panel is open and audioSeekView's
                // play state is not 1. The presenter is notified in every case.
                if (chatView.isOpen() && audioSeekView.getPlayState() != 1)
                {
                    RecordStateHolder.getInstance().setQuestionMode(true);
                    refreshMessages();
                }
                pptPresenter.onQuestionClick();
                break;
            case R.id.iv_more:
                //更多
                if (!SessionManager.getInstance().getUserConfig().isMoreGuideShown())
                {
                    SessionManager.getInstance().getUserConfig().setMoreGuideShown(true);
                    yindaoMoreImage.setVisibility(View.GONE);
                    yindaoWentiImage.setVisibility(View.VISIBLE);
                }
                if (SessionManager.getInstance().getUserConfig().hasRecorded() && !SessionManager.getInstance().getUserConfig().isEndGuideShown())
                {
                    SessionManager.getInstance().getUserConfig().setEndGuideShown(true);
                    yindaoEndImage.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_audio_player:
                // The record guide is dismissed only if the question guide was already done, so
                // tapping early does not skip it.
                if (!SessionManager.getInstance().getUserConfig().isRecordGuideShown())
                {
                    if (SessionManager.getInstance().getUserConfig().isQuestionGuideShown())
                    {
                        SessionManager.getInstance().getUserConfig().setRecordGuideShown(true);
                        yindaoKakeImage.setVisibility(View.GONE);
                    }
                }
                // State 0 starts a new recording with the slide-in tip. Any other state stops it
                // and sends it, because cancel is false.
                if (audioRecorder.getState() == 0) {startRecord(true);}
                else {stopRecord(false, true);}
                break;
            case R.id.tv_new_message:
                scrollToLatest();
                break;
            case R.id.tv_live_number:
                IntentNavigator.toLiveNumber(this, courseId, mCourseId, liveStatus);
                break;
            case R.id.tv_live_share:
                //分享
                if (courseId != null) {DialogBuilder.getInstance().showShareDialog(this, "1", courseId);}
                else {LogUtils.warn(TAG, "course_id is null");}
                break;
            case R.id.tv_to_course_detail:
                IntentNavigator.toCourseDetail(this, courseId, courseData.getCourseInfo());
                break;
            case R.id.tv_password:
                // The dialog is created once and reused. Its submit listener is replaced on each
                // open, and setPasswordCode dismisses it when a new password arrives.
                if (passwordDialog == null) {passwordDialog = new PasswordDialog(this);}
                passwordDialog.setPassword(coursePassword);
                passwordDialog.setSubmitListener(new PasswordSubmitListener(this));
                passwordDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLiveStatusChanged(String v)
    {
        // The status is stored before the view switch, so onClick and showMessageDialog see it
        // even for values the switch ignores.
        liveStatus = v;
        switch (v)
        {
            case "1":
                // In status "1", the preview tip and time are shown, the audio timeline is hidden,
                // and the presenter starts the countdown that fills setPreviewTime.
                previewTipText.setVisibility(View.VISIBLE);
                previewTimeText.setVisibility(View.VISIBLE);
                audioSeekView.setVisibility(View.GONE);
                audioProgressLayout.setVisibility(View.GONE);
                pptPresenter.startPreviewCountdown();
                break;
            case "4":
                setAudioPlayVisible(true);
                audioSeekView.setVisibility(View.VISIBLE);
                previewTipText.setVisibility(View.GONE);
                previewTimeText.setVisibility(View.GONE);
                audioProgressLayout.setVisibility(View.GONE);
                scrollToLatest();
                break;
            case "2":
                // Discards any recording in progress, hides the record button and tells chatView
                // the live has ended. showMessageDialog refuses to open in this status.
                stopRecord(true, true);
                previewTipText.setVisibility(View.GONE);
                previewTimeText.setVisibility(View.GONE);
                setAudioPlayVisible(false);
                audioSeekView.setVisibility(View.VISIBLE);
                audioProgressLayout.setVisibility(View.GONE);
                chatView.onLiveEnded();
                scrollToLatest();
                break;
            default:
                break;
        }
    }

    /**
     * @param cover 封面
     */
    @Override
    public void showPptCover(String cover)
    {
        ImageLoader.load(this, cover, pptDefaultImage);
    }

    /**
     * 录音按钮
     */
    @Override
    public void setAudioPlayVisible(boolean isVisible)
    {
        if (isVisible)
        {
            // Acts only on an actual change of visibility, so repeated calls do not re-show a
            // guide the user already saw. Showing the button reveals the record guide only when
            // the question guide is done and the record guide is not.
            if (audioPlayButton.getVisibility() != View.VISIBLE)
            {
                audioPlayButton.setVisibility(View.VISIBLE);
                audioSeekView.setVisibility(View.VISIBLE);
                if (!SessionManager.getInstance().getUserConfig().isRecordGuideShown())
                {
                    if (SessionManager.getInstance().getUserConfig().isQuestionGuideShown())
                    {
                        yindaoKakeImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else
        {
            if (audioPlayButton.getVisibility() != View.GONE)
            {
                audioPlayButton.setVisibility(View.GONE);
                yindaoKakeImage.setVisibility(View.GONE);
                audioSeekView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 清除图片缓存
     */
    @Override
    public void clearImageCache()
    {
        // Clears Glide's memory cache and then requests garbage collection. onClick calls this
        // before opening the image selector.
        Glide.get(MyApplication.getInstance()).clearMemory();
        System.gc();
    }

    /**
     * 停止语音播放
     */
    @Override
    public void stopAudio()
    {
        audioSeekView.stopAudio();
    }

    /**
     * 设置未读聊天记录
     */
    @Override
    public void setNewMessageCount(int c)
    {
        newMessageText.setText(String.format("", c));
        // A count of zero hides the new-message badge, and any other count shows it.
        if (c == 0)
        {
            newMessageText.setVisibility(View.GONE);

        }
        else
        {
            newMessageText.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void previewImages(List<String> images, int currentIndex)
    {
        ImagePagerActivity.start(LecturerLiveActivity.this, images, currentIndex);
    }

    @Override
    public boolean isChatOpen()
    {
        return chatView.isOpen();
    }

    /**
     * 开始录音
     */
    private void startRecord(boolean showTipAnimation)
    {

        // The microphone permission is checked only while idle. On failure, a dialog is shown and
        // nothing else changes.
        if (audioRecorder.getState() == 0 && !PermissionUtils.hasRecordPermission())
        {
            DialogBuilder.getInstance().show(this, null, "无法打开麦克风，请检查是否授予麦克风权限！", "", "", new MicPermissionListener(this));
            return;
        }
        cancelRecord = false;
        // Every recording gets the path FileUtils returns. The previous recordFile reference is
        // dropped here even if the recorder then fails to start.
        recordFile = new File(FileUtils.getRecordFilePath());

        audioRecorder.setOutputFile(recordFile);
        // Everything below runs only if the recorder actually started. The record-start message
        // goes out, playback is paused and disabled, chat is disabled, and both presenter timers
        // begin.
        if (audioRecorder.start())
        {
            MsgUtils.sendRecord(courseId, mCourseId, "1");
            audioSeekView.pauseAudio();
            audioSeekView.setEnablePlay(false);
            chatView.setEnabled(false);

            audioSeekView.setRecordVisibility(View.VISIBLE);
            pptPresenter.startRecordTimer();
            pptPresenter.startVoiceLevelUpdate();
            audioPlayButton.setImageResource(R.drawable.btn_lvyin_selector);

            audioPptParams = new ArrayList<>();
            audioTimeLayout.setVisibility(View.VISIBLE);
            audioTipText.setText("点击停止录音并发送长按将取消本条录音");
            audioTipText.setTextColor(Color.parseColor(""));
            audioTimeLayout.setBackgroundResource(R.drawable.shape_corners_bg_43dp);
            // With animation, RecordStartAnimationListener takes over when the slide-in finishes.
            // Without it, the time layout and progress image are shown at once.
            if (showTipAnimation)
            {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
                audioTimeLayout.startAnimation(animation);
                animation.setAnimationListener(new RecordStartAnimationListener(this));
            }
            else
            {
                audioTimeLayout.setVisibility(View.VISIBLE);
                audioProgressImage.setVisibility(View.VISIBLE);
            }

            int currentPage = pagerView.getCurrentItem();
            // Seeds the slide list with the page on screen. For example, pager index 2 of 5 slides
            // adds ppts.get(2)'s image_id at offset "0". With no slides, the index is not below
            // the size and the list stays empty.
            if (currentPage < courseData.getPpts().size())
            {
                CourseInfoEntity.CoursePPT ppt = (CourseInfoEntity.CoursePPT) courseData.getPpts().get(currentPage);
                AudioPPTParams param = new AudioPPTParams();
                param.image_id = ppt.image_id;
                param.offset = "0";
                if (audioPptParams != null) {audioPptParams.add(param);}
            }
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord(boolean cancel, boolean showTipAnimation)
    {
        // The recorder is stopped, the stop message is sent and the timers end on every call, even
        // when no recording is running.
        audioRecorder.stop();
        MsgUtils.sendRecord(courseId, mCourseId, "0");
        pptPresenter.stopRecordTimer();
        pptPresenter.stopVoiceLevelUpdate();
        // Only a non-cancelled stop with an existing file sends audio. The slide list is cleared
        // after it is handed over, ready for the next recording.
        if (recordFile != null && !cancel)
        {
            chatPresenter.sendRecord(recordFile, audioPptParams);
            audioPptParams.clear();
        }
        // When this is false, as with the automatic stop in onRecordTick, the controls stay
        // disabled and the overlay is not animated out here.
        if (showTipAnimation)
        {
            audioSeekView.setEnablePlay(true);
            chatView.setEnabled(true);
            audioSeekView.setRecordVisibility(View.GONE);
            audioPlayButton.setImageResource(R.mipmap.btn_kaike);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_from_right);
            audioTimeLayout.startAnimation(animation);
            animation.setAnimationListener(new RecordStopAnimationListener(this));
        }
        // The first stop of any kind, cancelled or not, marks the user as having recorded. The end
        // guide appears only if the record guide was already finished.
        if (!SessionManager.getInstance().getUserConfig().isEndGuideShown() && !SessionManager.getInstance().getUserConfig().hasRecorded())
        {
            SessionManager.getInstance().getUserConfig().setHasRecorded(true);
            if (SessionManager.getInstance().getUserConfig().isRecordGuideShown())
            {
                yindaoEndImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setTitle(String name)
    {
        toolbar.setCenterText(name);
    }

    @Override
    public void refreshMessages()
    {
        messageAdapter.refresh();
    }

    @Override
    public void onMessagesAdded(int c)
    {
        messageAdapter.refresh();
        // Keeps the reader's position after new items arrive by scrolling back the distance
        // between the c-th child from the end and the last child. For example, 10 children and c=3
        // measure child 7's bottom against child 9's top. ViewGroup.getChildAt returns null for an
        // index out of range, so a c larger than the child count skips the scroll.
        View startChild  = recyclerView.getChildAt(recyclerView.getChildCount() - c);
        View latestChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (latestChild != null && startChild != null)
        {
            int offset = Math.abs(startChild.getBottom() - latestChild.getTop());
            recyclerView.scrollBy(0, -offset);
        }
    }

    @Override
    public void scrollToLatest()
    {
        recyclerView.a(0);
    }

    /**
     * 显示会话对话框
     */
    @Override
    public void showMessageDialog(CourseMessageEntity.ChatMessage chatMessage, boolean showDelete)
    {
        // The dialog opens only while not recording and only if the status is not "2".
        if (audioRecorder.getState() == 0)
        {
            if (!"2".equals(liveStatus) && chatMessageDialog != null)
            {
                chatMessageDialog.setMessage(chatMessage, showDelete);
                chatMessageDialog.show();
            }
        }
    }

    /**
     * 设置课程类型
     *
     * @param courseType
     */
    @Override
    public void setCourseType(String courseType)
    {
        // Stored for the income parameters in onClick. Any type other than "1", including null,
        // shows the text input.
        this.courseType = courseType;
        if (!"1".equals(courseType))
        {
            chatView.showTextInput();
        }
    }

    @Override
    public void setPreviewTime(String date)
    {
        previewTimeText.setText(date);
    }

    @Override
    public void setPreviewTip(String strId)
    {
        previewTipText.setText(strId);
    }

    /**
     * 更新课程密码
     *
     * @param code 密码
     */
    @Override
    public void setPasswordCode(String code)
    {
        // The stored code is what the password dialog shows the next time it is opened.
        coursePassword = code;
        if (passwordDialog != null && passwordDialog.isShowing()) {passwordDialog.dismiss();}
    }

    /**
     * 更新录音秒数显示
     *
     * @param sec
     */
    @Override
    public void onRecordTick(long sec)
    {
        // Ticks after a long-press cancel are ignored. 180 is the hard limit: from tick 160 on,
        // the tip counts down the remaining value (tick 170 shows 10). At tick 180 the recording
        // is sent automatically.
        if (!cancelRecord)
        {
            audioTimeText.setText(String.format("", sec));
            audioSeekView.setRecordTime(String.valueOf(sec));
            if (180L - sec <= 20L)
            {
                audioTipText.setText(String.format("%s秒后自动发送录音", 180L - sec));
            }
            else
            {
                audioTipText.setText("点击停止录音并发送长按将取消本条录音");
            }
            if (180L == sec)
            {
                // RecordSendListener is subscribed to the recorder's observable before
                // stopRecord(false, false) sends the file and leaves the overlay in place.
                audioRecorder.getRecordObservable().b(ConfigUtils.getSchedulers().io()).a(ConfigUtils.getSchedulers().ui()).b(new RecordSendListener(this));

                stopRecord(false, false);
            }
        }
    }

    /**
     * 更新进度条显示
     */
    @Override
    public void onRecordProgress(int progress)
    {
        // Progress after a long-press cancel is ignored, so the bar freezes where it was.
        if (!cancelRecord)
        {
            audioProgressImage.setProgress(progress);
        }
    }

    /**
     * 更新音量
     */
    @Override
    public void updateVoiceLevel()
    {
        // Levels 2 to 6 pick vioce_gif01 to vioce_gif05. Level 1 sets resource 0, which clears the
        // image. Any other value keeps gif_voice_l01.
        int rash  = audioRecorder.getVoiceLevel(6);
        int resId = R.mipmap.gif_voice_l01;
        switch (rash)
        {
            case 1:
                resId = 0;
                break;
            case 2:
                resId = R.mipmap.vioce_gif01;
                break;
            case 3:
                resId = R.mipmap.vioce_gif02;
                break;
            case 4:
                resId = R.mipmap.vioce_gif03;
                break;
            case 5:
                resId = R.mipmap.vioce_gif04;
                break;
            case 6:
                resId = R.mipmap.vioce_gif05;
                break;
        }
        audioLevelImage.setImageResource(resId);
    }

    @Override
    public void refreshPptPage()
    {
        pptPagerAdapter.notifyPages();
        // With no slides, the default image is shown and the page label is emptied. Otherwise the
        // label is one-based, so index 0 of 3 shows "1/3".
        if (courseData.getPpts().size() == 0)
        {
            pptDefaultImage.setVisibility(View.VISIBLE);
            pagePositionText.setText("");
        }
        else
        {
            pptDefaultImage.setVisibility(View.GONE);
            pagePositionText.setText((pagerView.getCurrentItem() + 1) + "/" + courseData.getPpts().size());
        }
    }

    @Override
    public void playAudio(CourseInfoEntity.CourseAudio courseAudio)
    {
        audioSeekView.playAudio(courseAudio);
    }

    @Override
    public void refreshAudioList()
    {
        audioSeekView.refreshAudios();
    }

    /**
     * 结束Activity
     */
    @Override
    public void finish()
    {
        // Stops capture on every finish path. This does not send the file or the stop message.
        audioRecorder.stop();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the ImageSelector.open call in onClick. The paths under
        // "select_result" go to chatPresenter, and an empty selection sends nothing.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            List<String> images = data.getStringArrayListExtra("select_result");
            if (!images.isEmpty())
            {
                chatPresenter.sendImages(images);
            }
        }
    }

    /**
     * 退出Activity
     */
    @Override
    public void onBackPressed()
    {
        // While recording, backing out needs confirmation through BackPressConfirmListener.
        // Otherwise chatView.canExit decides whether the activity closes.
        if (audioRecorder.getState() != 0)
        {
            DialogBuilder.getInstance().show(this, null, "返回将取消当前录音，请确认？", "", "", new BackPressConfirmListener(this));
            return;
        }
        else
        {
            if (chatView.canExit()) { super.onBackPressed();}
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_audio_player:

                // Marks the recording as cancelled and switches the overlay to its cancel
                // background. From then on, ticks and progress stop updating.
                cancelRecord = true;
                audioTipText.setText("");
                audioTipText.setTextColor(Color.parseColor(""));
                audioTimeLayout.setBackgroundResource(R.drawable.shape_corners_bg_cancel_43dp);
                break;
        }
        return false;
    }

    /**
     * 接收到聊天消息通知
     *
     * @param message 聊天消息实体类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Message message) {chatPresenter.onEventMessage(message);}

    /**
     * EventBus回调处理
     *
     * @param eventEntity 事件Entity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity eventEntity)
    {
        switch (eventEntity.key)
        {
            // Both keys reload the course through pptPresenter.
            case "COURSE_REFRESH_UI":
            case "ppt_upload_success":
                pptPresenter.reload();
                break;
            case "ban":
            {
                //某用户禁言
                Map    bannedInfo = (Map) eventEntity.value;
                String userId     = (String) bannedInfo.get("user_id");
                String courseId   = (String) bannedInfo.get("course_id");
                if (this.courseId.equals(courseId))
                {
                    courseData.getBannedUsers().add(userId);
                }
            }
            break;
            case "ban_no":
            {
                //某用户解除禁言
                Map    bannedInfo = (Map) eventEntity.value;
                String userId = (String) bannedInfo.get("user_id");
                String courseId = (String) bannedInfo.get("course_id");
                if (this.courseId.equals(courseId))
                {
                    courseData.getBannedUsers().remove(userId);
                }
            }
            break;
            case "call_state_ringing":
            {
                //来电话
                callState = (int) eventEntity.value;
                stopRecord(true, true);
            }
        }
    }
}
