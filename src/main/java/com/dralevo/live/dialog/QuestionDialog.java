/*
 * Popup that shows one chat message (text, sender nickname and avatar) and lets the user record a
 * spoken answer by holding AudioRecordTextView. The record view reports state changes, volume,
 * cancels, start and finish through callbacks that restyle the button and tip text. On start, an
 * Rx timer ticks on the main thread and writes the elapsed seconds onto the button. When recording
 * finishes, the timer is disposed and the file is passed to OnRecordFinishListener together with
 * the message being answered. Staff also see a ban toggle that flips locally and reports the new
 * value to OnBanListener.
 */
package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.view.AudioRecordTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class QuestionDialog extends Dialog implements View.OnClickListener {

    private ImageView avatarView;
    private ImageView audioLevelRightView;
    private ImageView audioLevelLeftView;
    private ImageView questionIcon;

    private TextView nickNameView;
    private TextView tipView;
    private TextView banView;
    private TextView textView;

    private AudioRecordTextView recordView;
    private OnRecordFinishListener recordFinishListener;
    private OnBanListener banListener;
    /**
     * Message currently shown, set by setMessage. It is passed back with both the recorded answer
     * and ban clicks, so setMessage must run before either can happen.
     */
    private CourseMessageEntity.ChatMessage message;
    /**
     * Local ban flag. It is flipped on each ban click before the listener is told, so the listener
     * always receives the state after the click.
     */
    private boolean banned;
    /**
     * Subscription of the per-recording seconds timer. It is kept so it can be disposed when
     * recording ends or before a new one starts, which stops two timers from writing to the
     * button.
     */
    private Disposable timerDisposable;

    public QuestionDialog(Context context) {
        this(context, R.style.customProgressDialog);
    }

    private QuestionDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        initRecorder();
    }

    private void initViews() {
        setContentView(R.layout.dialog_questions);
        initWindow();
        textView = findViewById(R.id.tv_text);
        tipView = findViewById(R.id.tv_tip);
        banView = findViewById(R.id.tv_ban);
        nickNameView = findViewById(R.id.tv_nick_name);
        avatarView = findViewById(R.id.iv_head);
        audioLevelLeftView = findViewById(R.id.iv_audio_level_l);
        audioLevelRightView = findViewById(R.id.iv_audio_level_r);
        questionIcon = findViewById(R.id.iv_wen);
        recordView = findViewById(R.id.audioRecordTextView);
    }

    private void initRecorder() {
        banView.setOnClickListener(this);

        recordView.setShowDialog(false);
        // Finish callback: the timer is stopped first so no later tick overwrites the button. The
        // listener then receives the file plus the message being answered, and the seconds
        // argument is not forwarded.
        recordView.setAudioFinishRecorderListener((second, filePath) -> {
            if (timerDisposable != null) {
                timerDisposable.dispose();
            }
            if (recordFinishListener != null) {
                recordFinishListener.onRecordFinished(filePath, message);
            }
        });
        // Each recording start disposes any previous timer and subscribes a new one. The timer
        // runs on the computation scheduler, and its ticks are delivered on the main thread
        // because they touch views.
        recordView.setOnStartRecorderListener(() -> {
            if (timerDisposable != null) {
                timerDisposable.dispose();
            }
            timerDisposable = recordView.createTimer()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(seconds -> {
                        // 录音中或上滑取消状态时显示已录秒数
                        switch (recordView.getState()) {
                            case 2:
                            case 3:
                                // Only states 2 and 3 show the counter. For example, a tick of 12
                                // writes "12s", while in state 1 the idle label is left untouched.
                                recordView.setText(String.format("%ss", seconds));
                                break;
                        }
                    }, e -> {
                        e.printStackTrace();
                    });
        });
        recordView.setAudioRecordListener(new AudioRecordTextView.AudioRecordListener() {
            @Override
            public void onStateChanged(int state) {
                // State 1 restores the idle button and label and clears the tip. State 2 uses the
                // pressed background with a recording tip. State 3 turns the button red and shows
                // the cancel warning in the warning colour. Other states change nothing.
                switch (state) {
                    case 1:
                        recordView.setBackgroundResource(R.drawable.shape_release_course);
                        recordView.setText(R.string.normal_questions);
                        tipView.setText("");
                        tipView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_tip));
                        break;
                    case 2:
                        recordView.setBackgroundResource(R.drawable.shape_release_course_pre);
                        tipView.setText(R.string.recording);
                        tipView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_tip));
                        break;
                    case 3:
                        recordView.setBackgroundResource(R.drawable.shape_corners_red_22dp);
                        tipView.setText(R.string.want_to_cancel);
                        tipView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_warn));
                        break;
                }
            }

            @Override
            public void onRecordCancel() {
                recordView.setBackgroundResource(R.drawable.shape_release_course);
                recordView.setText(R.string.normal_questions);
                tipView.setText(R.string.talk_too_short);
                tipView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_warn));
            }

            @Override
            public void onVolumeChanged(int level) {
                // Level 1 clears both side images. Levels 2 to 10 show frames 01 to 09 on both
                // sides, for example level 5 shows r04 and l04. Values outside 1 to 10 leave the
                // images as they were.
                switch (level) {
                    case 1:
                        audioLevelRightView.setImageDrawable(null);
                        audioLevelLeftView.setImageDrawable(null);
                        break;
                    case 2:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r01);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l01);
                        break;
                    case 3:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r02);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l02);
                        break;
                    case 4:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r03);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l03);
                        break;
                    case 5:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r04);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l04);
                        break;
                    case 6:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r05);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l05);
                        break;
                    case 7:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r06);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l06);
                        break;
                    case 8:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r07);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l07);
                        break;
                    case 9:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r08);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l08);
                        break;
                    case 10:
                        audioLevelRightView.setImageResource(R.mipmap.gif_voice_gray_r09);
                        audioLevelLeftView.setImageResource(R.mipmap.gif_voice_gray_l09);
                        break;
                }
            }
        });
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.getAttributes().gravity = Gravity.CENTER;
        window.setWindowAnimations(R.style.anim_translucent);
    }

    /**
     * The staff flag only controls whether the ban button is visible. The ban flag sets the
     * initial toggle text.
     */
    public void setMessage(CourseMessageEntity.ChatMessage m, boolean staff, boolean ban) {
        this.message = m;
        this.banned = ban;
        banView.setVisibility(staff ? View.VISIBLE : View.GONE);
        textView.setText(message.message);
        nickNameView.setText(message.creator_nick_name);
        updateBanText();
        updateQuestionIcon(m);
        ImageLoader.loadAvatar(getContext(), m.creator_avatar_address, avatarView);
    }

    /**
     * Student text messages hide the question icon, and every other message type shows it.
     */
    private void updateQuestionIcon(CourseMessageEntity.ChatMessage message) {
        if (message.isStudentText()) {
            questionIcon.setVisibility(View.GONE);
        } else {
            questionIcon.setVisibility(View.VISIBLE);
        }
    }

    private void updateBanText() {
        if (banned) {
            banView.setText(R.string.un_ban);
        } else {
            banView.setText(R.string.ban);
        }
    }

    public void setOnRecordFinishListener(OnRecordFinishListener l) {
        this.recordFinishListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ban:
                if (banListener != null) {
                    // The toggle only flips when a ban listener is set, so without one a click
                    // changes neither the flag nor the label.
                    banned = !banned;
                    updateBanText();
                    banListener.onBanClick(message, banned);
                }
                break;
        }
    }

    public void setOnBanListener(OnBanListener l) {
        this.banListener = l;
    }

    /**
     * Called once per finished recording, with the recorded file and the message that was shown.
     */
    public interface OnRecordFinishListener {
        void onRecordFinished(File file, CourseMessageEntity.ChatMessage message);
    }

    public interface OnBanListener {
        void onBanClick(CourseMessageEntity.ChatMessage m, boolean ban);
    }
}
