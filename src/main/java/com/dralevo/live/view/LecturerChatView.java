/*
 * Provides the chat input bar of a live lecture screen. It has an idle row of picture, text, voice
 * and more buttons, a text entry panel, a voice recording panel and a four-column grid menu whose
 * items depend on whether setupLecturerMenu or setupStudentMenu was called. Clicks on the child
 * buttons and menu cells come to onClick, which changes panels or state and then passes the same
 * view to the listener set through setOnClickListener, when one is set. Voice recording is a small
 * state machine in recordState with four states: ready (0), recording (1), recorded and awaiting
 * send (2) and idle (3); showVoiceReady, beginRecord, showRecordSendState and resetInputState each
 * move to one of them. While recording, two Rx intervals drive the elapsed-time label, with an
 * auto send at 180 seconds, and a volume ripple; both live in one CompositeDisposable that is
 * cleared when the view leaves the window.
 */
package com.dralevo.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.params.AudioPPTParams;
import com.dralevo.live.ui.lecturer_live.LecturerLivePresenter;
import com.dralevo.live.util.AudioPlayerManager;
import com.dralevo.live.util.AudioRecorderUtils;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.StorageUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LecturerChatView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives every click after onClick has handled it. The overridden setOnClickListener stores
     * it here, so that call does not register clicks on this view itself.
     */
    private View.OnClickListener externalClickListener;

    private View audioInputView;
    private ImageView picButton;
    private ImageView textButton;
    private ImageView voiceButton;
    private ImageView moreButton;

    private View textInputView;
    private EditText inputEdit;
    private TextView sendButton;

    private View moreView;
    private View recordView;
    private ImageView recordButton;
    private TextView cancelButton;
    private TextView recordTip;
    private TextView timeText;
    private LinearLayout recordTimeLayout;
    private TextView audioTipText;
    /**
     * The adapter wraps the menuItems list itself, so the setup methods and removeFinishItem
     * change that list in place and then need notifyDataSetChanged to redraw the grid.
     */
    private RecyclerView.Adapter menuAdapter;
    private List<MenuItem> menuItems;

    /**
     * Holds the timer and ripple subscriptions and the auto-send wait; onDetachedFromWindow clears
     * it, which disposes all of them.
     */
    private CompositeDisposable disposables;
    private Disposable timerDisposable;
    private Disposable rippleDisposable;

    private SendMsgListener sendMsgListener;
    private AudioRecordListener audioRecordListener;

    // 0 准备录音 1 点击录音开始录音 2 点击完成录音发送  3无状态
    private int recordState = 3;
    /**
     * Tip shown in recordTip for the current recording phase; setAudioTime puts it back whenever
     * more than 10 seconds remain before the 180-second limit.
     */
    private String currentTip = "";
    /**
     * File of the current recording, created by startRecording. showVoiceReady hands it to
     * sendMsgListener when it is non-null and exists, so every path that must not send sets it to
     * null first.
     */
    private File audioFile;
    /**
     * A fresh list is created at each startRecording and passed with the file to onAudioReady;
     * this view creates it but never adds entries to it.
     */
    private List<AudioPPTParams> audioPpt;
    private View rippleView;
    /**
     * Last scale applied to rippleView. It is the start value of the next ripple animation, so
     * consecutive 200 ms steps join without a jump.
     */
    private float rippleScale = 1f;
    private ValueAnimator rippleAnimator;
    /**
     * False after setEnabled(false) or setCourseEnded; resetInputState uses it to choose between
     * the normal and the greyed voice icon.
     */
    private boolean inputEnabled = true;

    private View studentInputView;
    private View questionsView;
    private ImageView studentMoreButton;
    private ImageView questionButton;
    private TextView studentInputText;
    /**
     * Toggled by the questions view and cleared by resetQuestion only when the input is empty;
     * callers read it through isQuestionMode.
     */
    private boolean questionMode = false;
    private LecturerLivePresenter presenter;

    private HeightChangeListener heightListener;
    /**
     * Height recorded on the first global layout; later layouts do not update it.
     */
    public int viewHeight;
    /**
     * Bottom edge at the first global layout; onBackKeyPressed compares the current bottom with it
     * to decide whether to hide the soft keyboard.
     */
    private int baseBottom;
    /**
     * Set by markPasswordSet. Only later calls to setupLecturerMenu see it and leave out the
     * password item.
     */
    private boolean passwordSet = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private TextWatcher textWatcher;

    /**
     * All three constructors inflate the layout and wire listeners through initViews, so the view
     * works whether it is created in code or from XML.
     */
    public LecturerChatView(Context context) {
        super(context);
        initViews();
    }

    public LecturerChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LecturerChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {

        disposables = new CompositeDisposable();
        // Inflated with this view as parent and attached, so the findViewById calls below search
        // the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_lecturer_chat, this, true);

        audioInputView = findViewById(R.id.view_audio_input);
        picButton = (ImageView) findViewById(R.id.iv_pic);
        textButton = (ImageView) findViewById(R.id.iv_text);
        voiceButton = (ImageView) findViewById(R.id.iv_vioce);
        moreButton = (ImageView) findViewById(R.id.iv_more);

        textInputView = findViewById(R.id.view_text_input);
        inputEdit = (EditText) findViewById(R.id.et_send);
        sendButton = (TextView) findViewById(R.id.tv_send_text);

        moreView = findViewById(R.id.view_chat_more);
        recordView = findViewById(R.id.ll_record);
        recordButton = (ImageView) findViewById(R.id.tv_record);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        recordTip = (TextView) findViewById(R.id.tv_record_tip);
        timeText = (TextView) findViewById(R.id.tv_time);
        recordTimeLayout = (LinearLayout) findViewById(R.id.ll_record_time);
        audioTipText = (TextView) findViewById(R.id.tv_audio_txt);

        rippleView = findViewById(R.id.view_record_ripple);

        studentInputView = findViewById(R.id.ll_student_input);
        studentMoreButton = (ImageView) findViewById(R.id.iv_student_more);
        questionButton = (ImageView) findViewById(R.id.iv_tiwen);
        questionsView = findViewById(R.id.view_questions);
        studentInputText = (TextView) findViewById(R.id.tv_student_input);
        menuItems = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Four columns: the seven-item lecturer menu takes a row of four and a row of three, and
        // without the password item its six take a row of four and a row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setHasFixedSize(true);
        menuAdapter = new MenuAdapter(getContext(), menuItems);
        recyclerView.setAdapter(menuAdapter);

        // Listeners are bound after every findViewById above, because bindListeners uses these
        // fields.
        bindListeners();
    }

    /**
     * Fills menuItems with the four entries shared with the lecturer menu, without its lesson,
     * password and finish items. It shows the audio input row instead of the student row.
     */
    public void setupStudentMenu() {
        menuItems.clear();
        menuItems.add(new MenuItem(R.id.tv_income, R.mipmap.icon_sy, getContext().getString(R.string.course_income)));
        menuItems.add(new MenuItem(R.id.tv_live_number, R.mipmap.icon_tz, getContext().getString(R.string.audience_list)));
        menuItems.add(new MenuItem(R.id.tv_live_detail, R.mipmap.icon_kc, getContext().getString(R.string.course_detail)));
        menuItems.add(new MenuItem(R.id.tv_live_share, R.mipmap.icon_sq, getContext().getString(R.string.share)));

        findViewById(R.id.view_audio_input).setVisibility(VISIBLE);
        findViewById(R.id.ll_student_input).setVisibility(GONE);
        questionsView.setVisibility(GONE);

        // moreButton and audioInputView are looked up again from the same ids, and the more button
        // is bound to this view again, matching the wiring initViews made.
        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        audioInputView = findViewById(R.id.view_audio_input);
        inputEdit.setMaxLines(4);
    }

    /**
     * Rebuilds menuItems in place and redraws the grid. The password entry appears only while
     * passwordSet is false, so markPasswordSet must come before this call to hide it; for example,
     * after markPasswordSet the menu has six items ending with the finish entry.
     */
    public void setupLecturerMenu() {
        menuItems.clear();
        menuItems.add(new MenuItem(R.id.tv_ppt_manager, R.mipmap.icon_ppt, getContext().getString(R.string.lesson_manage)));
        menuItems.add(new MenuItem(R.id.tv_income, R.mipmap.icon_sy, getContext().getString(R.string.course_income)));
        menuItems.add(new MenuItem(R.id.tv_live_number, R.mipmap.icon_tz, getContext().getString(R.string.audience_list)));
        menuItems.add(new MenuItem(R.id.tv_live_detail, R.mipmap.icon_kc, getContext().getString(R.string.course_detail)));
        menuItems.add(new MenuItem(R.id.tv_live_share, R.mipmap.icon_sq, getContext().getString(R.string.share)));
        if (!passwordSet) {
            menuItems.add(new MenuItem(R.id.tv_password, R.mipmap.icon_mm, getContext().getString(R.string.live_password)));
        }
        menuItems.add(new MenuItem(R.id.tv_finish_live, R.mipmap.icon_liveend, getContext().getString(R.string.end_live)));

        menuAdapter.notifyDataSetChanged();
        findViewById(R.id.view_audio_input).setVisibility(VISIBLE);
        findViewById(R.id.ll_student_input).setVisibility(GONE);
        questionsView.setVisibility(GONE);


        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        audioInputView = findViewById(R.id.view_audio_input);
        inputEdit.setMaxLines(4);
    }

    private void bindListeners() {

        // Every child button routes to this view's onClick; menu cells are bound later in
        // MenuAdapter.convert.
        questionsView.setOnClickListener(this);

        recordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        picButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        studentInputText.setOnClickListener(this);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the trimmed field text, so whitespace alone keeps the send button
                // disabled; for example "  " gives length 0.
                String text = inputEdit.getText().toString().trim();
                int length = text.length();
                sendButton.setEnabled(length > 0);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        inputEdit.addTextChangedListener(textWatcher);

        // The keyboard's send action goes through the same sendText as the send button; any other
        // action returns false so the default handling runs.
        inputEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText();
                return true;
            }
            return false;
        });

        // The first layout, while lastLayoutHeight is still 0, only records baseBottom, viewHeight
        // and the height. Later layouts call heightListener once per real height change: going
        // from 120 to 400 reports 400 once, and repeated layouts at 400 report nothing. If the
        // first measured height is 0, the recording step runs again on the next layout.
        layoutListener = () -> {

            if (lastLayoutHeight == 0) {
                baseBottom = getBottom();
                viewHeight = getHeight();
                lastLayoutHeight = getHeight();
                return;
            }

            if (lastLayoutHeight != getHeight()) {
                if (null != heightListener) {
                    heightListener.onHeightChanged(getHeight());
                }
                lastLayoutHeight = getHeight();
            }
        };

        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Height seen at the last global layout; 0 means no baseline has been recorded yet.
     */
    private int lastLayoutHeight;

    public List<AudioPPTParams> getAudioPpt() {
        return audioPpt;
    }

    public File getAudioFile() {
        return audioFile;
    }

    /**
     * Focuses the field and swaps the idle row for the text panel, hiding the record panel; the
     * more panel is left as it is.
     */
    public void showTextInput() {

        inputEdit.requestFocus();

        audioInputView.setVisibility(GONE);
        textInputView.setVisibility(VISIBLE);
        recordView.setVisibility(GONE);
    }


    /**
     * Returns to the idle row; unlike resetInputState it leaves recordState and the more panel
     * unchanged.
     */
    public void showAudioInput() {
        audioInputView.setVisibility(VISIBLE);
        textInputView.setVisibility(GONE);
        recordView.setVisibility(GONE);
        moreButton.setImageResource(R.mipmap.icon_more);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps exactly one registration of the watcher. This holds on the
        // first attach, when bindListeners has already added it, and on a reattach after
        // onDetachedFromWindow removed it.
        inputEdit.removeTextChangedListener(textWatcher);
        inputEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach removes the layout listener and the watcher and clears disposables, which
        // disposes the running timers so they stop updating detached views.
        this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        inputEdit.removeTextChangedListener(textWatcher);
        disposables.clear();
    }

    public boolean isQuestionMode() {
        return questionMode;
    }

    public boolean isTextInputVisible() {
        return textInputView.getVisibility() == VISIBLE;
    }

    /**
     * The check uses the untrimmed text, so only a truly empty field opens the message_empty
     * dialog. After a send the field is cleared, and the watcher then disables the send button
     * again.
     */
    private void sendText() {
        String text = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (null != sendMsgListener) {
                sendMsgListener.onTextSend(text);
            }
            inputEdit.setText("");
        } else {
            DialogFactory.getInstance().showActionDialogWithCallback(getContext(), null,
                    getContext().getString(R.string.message_empty), null, getContext().getString(R.string.sure), null);
        }
    }

    /**
     * Leaves question mode only when nothing is typed; with text still in the field, the mode and
     * the pressed icon stay.
     */
    public void resetQuestion() {
        String text = inputEdit.getText().toString();
        if (text.length() == 0) {
            questionMode = false;
            questionButton.setImageResource(R.mipmap.icon_tiwen);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                moreView.setVisibility(GONE);
                moreButton.setImageResource(R.mipmap.icon_more);
                break;
            case R.id.iv_more:
            case R.id.iv_student_more:
                // Opening calls resetInputState first, which closes the record or text panel and
                // hides moreView, and then shows the menu with the pressed icon.
                if (moreView.getVisibility() == VISIBLE) {
                    moreButton.setImageResource(R.mipmap.icon_more);
                    moreView.setVisibility(GONE);
                } else {
                    resetInputState();
                    moreButton.setImageResource(R.mipmap.icon_more_pre);
                    moreView.setVisibility(VISIBLE);
                }
                break;
            // Here the text button only returns to the idle row; any further action is up to the
            // external listener, which gets this click below.
            case R.id.iv_text:
                resetInputState();
                moreView.setVisibility(GONE);
                break;
            case R.id.iv_vioce:
                // Cleared first so the showVoiceReady call below cannot send a file left from an
                // earlier recording.
                audioFile = null;
                if (recordView.getVisibility() == VISIBLE) {
                    resetInputState();
                } else {
                    // showVoiceReady sets recordState to 0 right after this, so the resulting
                    // state is ready.
                    recordState = 2;
                    showVoiceReady();
                }
                break;
            case R.id.tv_send_text:
                sendText();
                break;
            // The dialog cannot be dismissed by touch or back, so only a button closes it.
            // Confirming deletes the recording through discardRecord, and its null audioFile keeps
            // showVoiceReady from sending anything.
            case R.id.tv_cancel:
                Dialog d = DialogFactory.getInstance().
                        showActionDialogWithCallback(getContext(), null,
                                getContext().getString(R.string.cancel_cur_record),
                                getContext().getString(R.string.cancel),
                                getContext().getString(R.string.sure), which -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                discardRecord();
                                showVoiceReady();
                            }
                        });
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
                break;
            case R.id.tv_record:
                switch (recordState) {
                    case 0:
                        beginRecord();
                        break;
                    case 1:
                        // A recording shorter than 5 * 1000 in getFileDuration's units is dropped
                        // with a toast; audioFile is cleared before showVoiceReady so nothing is
                        // sent. Longer recordings move to the send state.
                        if (AudioRecorderUtils.getInstance().getFileDuration(audioFile) < 5 * 1000) {
                            ToastUtil.showToast(getContext(), getContext().getString(R.string.record_time_short));
                            audioFile = null;
                            stopRecording();
                            showVoiceReady();
                        } else {
                            showRecordSendState();
                        }
                        break;
                    // In state 2 a tap sends: showVoiceReady passes the existing file to
                    // onAudioReady and returns to ready. State 3 takes the same path and opens the
                    // ready panel.
                    case 2:
                        showVoiceReady();
                        break;
                    case 3:
                        showVoiceReady();
                        break;
                }

                break;
            // Ends the course through the presenter only after the positive button; setPresenter
            // must have been called before this menu item is tapped.
            case R.id.tv_finish_live: {
                DialogFactory.getInstance()
                        .showActionDialogWithCallback(getContext(), null, getContext().getString(R.string.end_live_dialog_tip),
                                getContext().getString(R.string.cancel), getContext().getString(R.string.sure), which -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                presenter.endCourse();
                            }
                        });
            }
            break;
            // Only stops the presenter's player here; the external listener gets the click
            // afterwards.
            case R.id.tv_live_detail: {
                presenter.stopPlayer();
            }
            break;
            case R.id.view_questions:
                if (questionMode) {
                    questionMode = false;
                    questionButton.setImageResource(R.mipmap.icon_tiwen);
                } else {
                    questionMode = true;
                    questionButton.setImageResource(R.mipmap.icon_tiwen_pre);
                }
                break;
            case R.id.tv_student_input:
                moreView.setVisibility(GONE);
                break;
            default:
                break;
        }

        // Runs after every case, including menu ids that have no case here, so the external
        // listener sees all clicks.
        if (null != externalClickListener) {
            externalClickListener.onClick(v);
        }
    }

    /**
     * Stops the recorder and both timers and deletes the current file, leaving audioFile null;
     * recordState and the panels are left for the caller to change.
     */
    public void discardRecord() {
        AudioRecorderUtils.getInstance().stopRecord();
        stopAudioTimer();
        stopRippleTimer();
        if (null != audioFile) {
            audioFile.delete();
            audioFile = null;
        }
    }

    public void setOnAudioRecordListener(AudioRecordListener listener) {
        audioRecordListener = listener;
    }

    /**
     * Overridden so outside code registers for clicks on the children instead of on the view
     * itself; the stored listener is called at the end of onClick.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalClickListener = listener;
    }

    public void setOnSendMsgListener(SendMsgListener listener) {
        sendMsgListener = listener;
    }

    /**
     * Handles back. In the record panel it closes only from the ready state; otherwise it closes
     * the more menu, or, if that is hidden and the bottom has moved from baseBottom, hides the
     * soft keyboard. It returns false on every path, and the cast requires the view's context to
     * be an Activity.
     */
    public boolean onBackKeyPressed() {
        boolean result = false;
        if (recordView.getVisibility() == VISIBLE) {
            if (recordState == 0) {
                resetInputState();
            }
        } else {
            if (moreView.getVisibility() == GONE) {
                if (baseBottom != getBottom()) {
                    KeyboardUtil.hideSoftInputForActivity((Activity) getContext());
                }
            } else {
                moreView.setVisibility(GONE);
                moreButton.setImageResource(R.mipmap.icon_more);
            }
        }

        return result;
    }

    /**
     * Returns false when it closed something (the ready record panel or the more menu). It returns
     * true when it left things as they were, as during recording, in the send state or with
     * nothing open.
     */
    public boolean tryConsumeBackKey() {
        boolean result = false;
        if (recordView.getVisibility() == VISIBLE) {
            if (recordState == 0) {
                resetInputState();
            } else {
                result = true;
            }
        } else {
            if (moreView.getVisibility() == VISIBLE) {
                moreView.setVisibility(GONE);
                moreButton.setImageResource(R.mipmap.icon_more);
            } else {
                result = true;
            }
        }

        return result;
    }

    public void setPresenter(LecturerLivePresenter presenter) {
        this.presenter = presenter;
    }

    public void setOnHeightChangeListener(HeightChangeListener listener) {
        heightListener = listener;
    }

    /**
     * Changes only the student input text: disabled with the banned tip and a greyed colour, or
     * enabled with the normal tip.
     */
    public void setBanStatus(boolean isBan) {
        if (isBan) {
            studentInputText.setEnabled(false);
            studentInputText.setText(R.string.is_ban_tip);
            studentInputText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_no_click));
        } else {
            studentInputText.setEnabled(true);
            studentInputText.setText(R.string.no_ban_tip);
            studentInputText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_tip));
        }
    }

    /**
     * An active record panel (any state other than 3) is discarded and set to ready before the
     * dialog opens. The dialog cannot be dismissed by touch or back, and its positive button then
     * closes the panel back to idle.
     */
    public void showErrorDialog(String msg) {
        if (recordState != 3) {
            discardRecord();
            showVoiceReady();
        }
        Dialog dialog = DialogFactory.getInstance().showActionDialogWithCallback(getContext(),
                null,
                msg,
                null,
                getContext().getString(R.string.sure),
                which -> {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        if (recordState != 3) {
                            resetInputState();
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void markPasswordSet() {
        passwordSet = true;
    }

    /**
     * Breaks right after the removal, because continuing the for-each loop over a list that has
     * just changed would throw ConcurrentModificationException; only the first finish item found
     * is removed.
     */
    public void removeFinishItem() {
        for (MenuItem item : menuItems) {
            if (item.viewId == R.id.tv_finish_live) {
                menuItems.remove(item);
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the finish entry and disables and greys the three input buttons and the student
     * input; moreButton stays enabled, so the menu still opens.
     */
    public void setCourseEnded() {
        removeFinishItem();
        inputEnabled = false;
        picButton.setEnabled(false);
        picButton.setImageResource(R.mipmap.icon_image_lose);
        textButton.setEnabled(false);
        textButton.setImageResource(R.mipmap.icon_wenzi_lose);
        voiceButton.setEnabled(false);
        voiceButton.setImageResource(R.mipmap.icon_vioce_lose);
        studentInputText.setEnabled(false);
        studentInputText.setText(R.string.course_ended);
        studentInputText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_no_click));
    }

    /**
     * Also updates inputEnabled and swaps each of the four buttons between its normal and its
     * greyed icon; setCourseEnded does not call this.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        inputEnabled = enable;
        picButton.setEnabled(enable);
        textButton.setEnabled(enable);
        voiceButton.setEnabled(enable);
        moreButton.setEnabled(enable);
        if (enable) {
            picButton.setImageResource(R.mipmap.icon_image);
            textButton.setImageResource(R.mipmap.icon_wenzi);
            voiceButton.setImageResource(R.mipmap.icon_vioce);
            moreButton.setImageResource(R.mipmap.icon_more);
        } else {
            picButton.setImageResource(R.mipmap.icon_image_lose);
            textButton.setImageResource(R.mipmap.icon_wenzi_lose);
            voiceButton.setImageResource(R.mipmap.icon_vioce_lose);
            moreButton.setImageResource(R.mipmap.icon_more_lose);
        }

    }

    /**
     * One grid cell. It holds the id given to the cell view so onClick can switch on it, an icon,
     * a label, and a text colour that the constructor never sets, so it stays 0.
     */
    private static class MenuItem {
        int viewId;
        int iconRes;
        String label;
        int textColor;

        MenuItem(int viewId, int iconRes, String label) {
            this.viewId = viewId;
            this.iconRes = iconRes;
            this.label = label;
        }

        /**
         * Compares viewId, iconRes and label only; textColor takes no part in equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MenuItem menuItem = (MenuItem) o;

            if (viewId != menuItem.viewId) return false;
            if (iconRes != menuItem.iconRes) return false;
            return label != null ? label.equals(menuItem.label) : menuItem.label == null;

        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals uses with the usual 31 multiplier, so
            // equal items get equal hashes.
            int result = viewId;
            result = 31 * result + iconRes;
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }
    }

    private class MenuAdapter extends CommonAdapter<MenuItem> {

        MenuAdapter(Context context, List<MenuItem> dataList) {
            super(context, R.layout.item_button_holder, dataList);
        }

        /**
         * The icon is drawn above the label, and a textColor of 0 falls back to text_accent. The
         * cell's id is set to the item's viewId, so clicks reach LecturerChatView.onClick as if
         * they came from a view with that id.
         */
        @Override
        protected void convert(ViewHolder holder, MenuItem item, int position) {
            TextView view = (TextView) holder.getView(R.id.tv_text);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            view.setText(item.label);
            if (item.textColor != 0) {
                view.setTextColor(item.textColor);
            } else {
                view.setTextColor(ContextCompat.getColor(mContext, R.color.text_accent));
            }
            holder.itemView.setId(item.viewId);
            holder.itemView.setOnClickListener(LecturerChatView.this);
        }
    }


    private void startRecording() {

        // 开始录音，设置录音文件路径；
        audioPpt = new ArrayList<>();
        // Creates a fresh file and audioPpt list, then starts the recorder. The listener and both
        // timers start only if startRecording reports success; otherwise nothing else changes.
        audioFile = new File(StorageUtils.createAudioFilePath());

        AudioRecorderUtils.getInstance().startRecord(audioFile);
        boolean isSuccess = AudioRecorderUtils.getInstance().startRecording();
        if (isSuccess) {
            if (null != audioRecordListener) {
                audioRecordListener.onRecordStart();
            }
            startAudioTimer();
            startRippleTimer();
        }
    }

    /**
     * Stops the recorder, tells audioRecordListener and disposes both timers; audioFile and the
     * panels stay as they are.
     */
    private void stopRecording() {
        AudioRecorderUtils.getInstance().stopRecord();
        if (null != audioRecordListener) {
            audioRecordListener.onRecordStop();
        }
        stopAudioTimer();
        stopRippleTimer();
    }

    /**
     * Lets outside code move an ongoing recording to the send state; other states are left alone.
     */
    public void finishRecordIfRecording() {
        if (recordState == 1) {
            showRecordSendState();
        }
    }


    /**
     * Disposes any running timer first, so at most one is counting. The interval emits 0 at once
     * and then 1, 2 and so on each second, delivered on the main thread, so setAudioTime receives
     * elapsed whole seconds.
     */
    public void startAudioTimer() {
        stopAudioTimer();
        timerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(this::setAudioTime, Throwable::printStackTrace);
        addDisposable(timerDisposable);
    }

    /**
     * CompositeDisposable.remove also disposes the subscription, which stops the ticks.
     */
    public void stopAudioTimer() {
        if (null != timerDisposable) {
            removeDisposable(timerDisposable);
        }
    }


    public void startRippleTimer() {
        stopRippleTimer();
        // Ticks every 200 ms, the same length as each ripple animation, so each new step starts as
        // the last one ends.
        rippleDisposable = Observable.interval(0L, 200L, TimeUnit.MILLISECONDS)
                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(aLong -> animateRipple(), Throwable::printStackTrace);
        addDisposable(rippleDisposable);
    }

    /**
     * Example: at time 172 the tip shows the auto_send string with 8 in red, and at 169 (11 left)
     * it shows currentTip in dark text. At 180 the recording is stopped and its file is passed to
     * onAudioReady if it exists. audioFile is then cleared so showVoiceReady does not send it a
     * second time, and the panel returns to ready.
     */
    public void setAudioTime(long time) {
        timeText.setText(String.format("%ss", time));
        if (180 - time <= 10) {
            recordTip.setText(getContext().getString(R.string.auto_send, (180 - time)));
            recordTip.setTextColor(Color.parseColor("#FF3600"));
        } else {
            recordTip.setText(currentTip);
            recordTip.setTextColor(Color.parseColor("#0D0D0D"));
        }
        if (180 == time) {
            // Also subscribes to awaitRecordStart: a true result starts a new recording and false
            // stops recording again; this subscription is kept in disposables.
            addDisposable(AudioRecorderUtils.getInstance().awaitRecordStart()
                    .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                    .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            startRecording();
                        } else {
                            stopRecording();
                        }
                    }));
            stopRecording();
            if (audioFile != null && audioFile.exists()) {
                sendMsgListener.onAudioReady(audioFile, audioPpt);
            }
            audioFile = null;
            showVoiceReady();
        }
    }

    public void animateRipple() {
        // Maps the recorder volume to a target scale: a volume of 1 gives 1.0, 3 gives 2.0 and 0
        // gives 0.5. Any running animator is cancelled, and a new 200 ms linear animation runs
        // from the last applied scale to the target.
        float scale = 0.5f * (AudioRecorderUtils.getInstance().getVolume(10) - 1) + 1;
        if (null != rippleAnimator) {
            rippleAnimator.cancel();
        }
        rippleAnimator = ValueAnimator.ofFloat(rippleScale, scale)
                .setDuration(200);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            rippleView.setScaleX(value);
            rippleView.setScaleY(value);
            rippleScale = value;
        });
        // Cancelling an animator also fires onAnimationEnd, so the view snaps back to 1 on cancel
        // as well as on finish. rippleScale keeps the last animated value as the next start.
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleView.setScaleX(1.f);
                rippleView.setScaleY(1.f);
            }
        });
        rippleAnimator.start();
    }

    public void stopRippleTimer() {
        if (null != rippleDisposable) {
            removeDisposable(rippleDisposable);
        }
    }

    protected void addDisposable(Disposable d) {
        disposables.add(d);
    }

    protected void removeDisposable(Disposable d) {
        disposables.remove(d);
    }


    /**
     * Stops any audio playback first. The recorder starts only when it reports state 0; the panel
     * then switches to recording with the recording tip, cancel button, timer and ripple.
     * Otherwise the recorder is stopped and recordState stays as it was.
     */
    private void beginRecord() {
        AudioPlayerManager.getInstance().stop(true);
        if (AudioRecorderUtils.getInstance().getState() == 0) {
            startRecording();
            recordState = 1;
            recordView.setVisibility(VISIBLE);
            audioInputView.setVisibility(GONE);
            textInputView.setVisibility(GONE);
            moreView.setVisibility(GONE);
            currentTip = getContext().getString(R.string.recording_tip);
            recordTip.setVisibility(VISIBLE);
            recordTip.setText(currentTip);
            cancelButton.setVisibility(VISIBLE);
            recordTimeLayout.setVisibility(VISIBLE);
            audioTipText.setVisibility(VISIBLE);
            recordButton.setImageResource(R.mipmap.icon_vioce02);
            rippleView.setVisibility(VISIBLE);
        } else {
            AudioRecorderUtils.getInstance().stopRecord();
        }
    }

    /**
     * Sends any existing file through onAudioReady before resetting, so this is both the send step
     * from state 2 and the plain entry into the ready state; sendMsgListener must be set whenever
     * audioFile exists.
     */
    private void showVoiceReady() {
        if (audioFile != null && audioFile.exists()) {
            sendMsgListener.onAudioReady(audioFile, audioPpt);
        }
        moreButton.setImageResource(R.mipmap.icon_more);
        recordState = 0;
        recordView.setVisibility(VISIBLE);
        audioInputView.setVisibility(VISIBLE);
        textInputView.setVisibility(GONE);
        moreView.setVisibility(GONE);
        recordTip.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        recordTimeLayout.setVisibility(GONE);
        recordButton.setImageResource(R.mipmap.icon_vioce01);
        rippleView.setVisibility(GONE);
        voiceButton.setImageResource(R.mipmap.icon_vioce_pre);
    }

    private void showRecordSendState() {
        // The UI moves to state 2 only after awaitRecordStart emits on the main thread; until then
        // recordState keeps its previous value.
        stopRecording();
        AudioRecorderUtils.getInstance().awaitRecordStart()
                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(aBoolean -> {
                    recordState = 2;
                    recordView.setVisibility(VISIBLE);
                    audioInputView.setVisibility(GONE);
                    textInputView.setVisibility(GONE);
                    moreView.setVisibility(GONE);
                    currentTip = getContext().getString(R.string.press_send_audio);
                    recordTip.setVisibility(VISIBLE);
                    recordTip.setText(currentTip);
                    cancelButton.setVisibility(VISIBLE);
                    recordTimeLayout.setVisibility(VISIBLE);
                    audioTipText.setVisibility(GONE);
                    // Rounds the duration to the nearest 1000 units with integer maths: 7499 gives
                    // 7 and 7500 gives 8.
                    int duration = (AudioRecorderUtils.getInstance().getFileDuration(audioFile) + 500) / 1000;
                    timeText.setText(String.format("%ss", duration));
                    recordButton.setImageResource(R.mipmap.icon_vioce03);
                    rippleView.clearAnimation();
                    rippleView.setVisibility(GONE);
                }, Throwable::printStackTrace);
    }

    /**
     * The idle state (3) hides every record part, the text panel and the more menu, shows the idle
     * row and resets both icons.
     */
    private void resetInputState() {
        recordState = 3;
        recordView.setVisibility(GONE);
        audioInputView.setVisibility(VISIBLE);
        textInputView.setVisibility(GONE);
        moreView.setVisibility(GONE);
        recordTip.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        recordTimeLayout.setVisibility(GONE);
        recordButton.setImageResource(R.mipmap.icon_vioce01);
        rippleView.setVisibility(GONE);
        moreButton.setImageResource(R.mipmap.icon_more);
        if (inputEnabled) {
            voiceButton.setImageResource(R.mipmap.icon_vioce);
        } else {
            voiceButton.setImageResource(R.mipmap.icon_vioce_lose);
        }
    }

    /**
     * True only in state 1, between beginRecord and the move to the send or ready state.
     */
    public boolean isRecording() {
        return recordState == 1;
    }

    /**
     * onTextSend gets the untrimmed field text; onAudioReady gets the recorded file and the
     * audioPpt list from the same recording.
     */
    public interface SendMsgListener {
        void onTextSend(String text);

        void onAudioReady(File audioFile, List<AudioPPTParams> audioPpt);
    }

    /**
     * onRecordStart is called from startRecording after a successful start, and onRecordStop from
     * every stopRecording call.
     */
    public interface AudioRecordListener {
        void onRecordStart();

        void onRecordStop();
    }

    /**
     * Receives this view's new full height after each change the layout listener sees.
     */
    public interface HeightChangeListener {
        void onHeightChanged(int heightChanged);
    }

}
