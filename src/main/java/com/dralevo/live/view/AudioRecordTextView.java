/*
 * A press-and-hold record button. ACTION_DOWN starts recording to a new file, and dragging outside
 * the view (with 50 px of vertical slack) switches to a cancel state. ACTION_UP either keeps the
 * file and passes it with its length to the finish listener, or deletes it. While the recorder
 * reports state 2, a background thread adds 0.1 s to duration every 100 ms and posts volume
 * updates to the handler. Meanwhile an RxJava interval updates the dialog's elapsed time each
 * second and stops the recording at maxDuration. The state field drives the optional dialog, the
 * button text and the listener callbacks.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.ActivityStack;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.DialogManager;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.AudioPlayerManager;
import com.dralevo.live.util.AudioRecorderUtils;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.StorageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 语音录制的 TextView
 */
public class AudioRecordTextView extends AppCompatTextView implements View.OnTouchListener {

    private Context context;
    /**
     * Holds one of STATE_NORMAL, STATE_RECORDING or STATE_WANT_TO_CANCEL.
     */
    private int state = STATE_NORMAL;

    /**
     * Every call on this dialog is gated by showDialog except updateTime in the timer.
     */
    private DialogManager indicator;

    /**
     * True once startRecording gets past the permission branch, until resetState. ACTION_UP and
     * ACTION_CANCEL use it to decide whether there is anything to stop.
     */
    private boolean recording;
    /**
     * This is the shared recorder singleton. Its getState codes are compared as-is: 0 before
     * starting and stopping, 2 while recording.
     */
    private AudioRecorderUtils recorder;
    private File audioFile;
    private FinishRecordListener finishListener;
    private StartRecordListener startListener;
    private AudioRecordListener recordListener;
    /**
     * When true, setState also swaps the button text and background for each state.
     */
    private boolean autoTextChange;
    private boolean showDialog = true;

    /**
     * Measured in seconds and compared with the timer's tick count. Tick 0 fires at once, so tick
     * 60 arrives 60 s after the press.
     */
    private int maxDuration = 60;
    /**
     * Advanced in 0.1 s steps by pollRunnable on its own thread, and set back to 0 by resetState.
     */
    private float duration = 0; //录音时间，单位秒

    /**
     * Holds the current interval timer. It is disposed before a new timer starts, when recording
     * stops, and on detach.
     */
    private Disposable timerDisposable;

    public AudioRecordTextView(Context context) {
        this(context, null);
    }

    public AudioRecordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        indicator = new DialogManager(getContext());
        recorder = AudioRecorderUtils.getInstance();
        setOnTouchListener(this);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    /**
     * The else branch runs whenever the recorder is not in state 0 or permission is granted. When
     * the recorder is not in state 0, the permission check is skipped entirely.
     */
    private void startRecording() {
        // The permission dialog is shown only while the recorder reports state 0.
        if (AudioRecorderUtils.getInstance().getState() == 0 && !PriceUtil.hasAudioPermission()) {
            //如果手机拒绝授予录音权限 展示授权拒绝dialog
            DialogFactory.getInstance().showActionDialogWithCallback(context, null, getContext().getString(R.string.record_permission_decline), getContext().getString(R.string.cancel), getContext().getString(R.string.my_set), which -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ActivityLauncher.openAppSettings(ActivityStack.getInstance().getTop());
                }
            });
        } else {
            // This is set before startRecording() is tried. Even if that call returns false,
            // ACTION_UP still takes the stop path for this gesture.
            recording = true;
            audioFile = new File(StorageUtils.createAudioFilePath());
            recorder.startRecord(audioFile);
            // The player pause, dialog, poll thread and timer start only after the recorder
            // reports success.
            if (recorder.startRecording()) {
                AudioPlayerManager.getInstance().setPaused(true);
                onRecordStart();
                if (timerDisposable != null)
                    timerDisposable.dispose();

                // The subscriber does nothing per tick, because all the work sits in createTimer's
                // doOnNext. createTimer also disposes any older timer itself.
                timerDisposable = createTimer()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> {

                        }, Throwable::printStackTrace);
            }
        }
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setAudioFinishRecorderListener(FinishRecordListener listener) {
        finishListener = listener;
    }

    public void setOnStartRecorderListener(StartRecordListener audioStartRecorderListener) {
        startListener = audioStartRecorderListener;
    }

    /**
     * The order is dialog, then poll thread, then start listener, then state. Each call starts a
     * new polling thread, which exits on its own once the recorder leaves state 2. Two pollers
     * running at once would both add to duration.
     */
    public void onRecordStart() {
        if (showDialog) {
            indicator.showRecorderDialog();
        }
        new Thread(pollRunnable).start();
        if (startListener != null) {
            startListener.onStart();
        }
        setState(STATE_RECORDING);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction() keeps pointer-index bits, so secondary-pointer events match no case and are
        // ignored.
        final int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                // This also runs when startRecording only showed the permission prompt, so the
                // button takes its recording look until ACTION_UP resets it. After a successful
                // start it is a no-op, since onRecordStart already set this state.
                setState(STATE_RECORDING);
                break;

            case MotionEvent.ACTION_MOVE:
                //检查录音实例的状态
                if (recorder.getState() == 2) {
                    // Dragging changes state only while the recorder is in state 2. Coordinates
                    // are relative to this view, as isOutOfBounds expects.
                    if (isOutOfBounds(x, y)) {
                        setState(STATE_WANT_TO_CANCEL);
                    } else {
                        setState(STATE_RECORDING);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                LogUtil.debug("AudioRecordTextView", "onTouch: 1");
                if (!recording) {
                    resetState();
                    break;
                }
                LogUtil.debug("AudioRecordTextView", "onTouch: 2");
                // A release counts as too short when the recorder is not in state 2 or fewer than
                // about 0.9 s were polled, for example 8 polls giving 0.8. The file is deleted,
                // and message 274 closes the too-short dialog 1.3 s later.
                if (recorder.getState() != 2 || duration < 0.9f) {
                    LogUtil.debug("AudioRecordTextView", "onTouch: 3");
                    if (recordListener != null) {
                        recordListener.onRecordCancel();
                    }
                    if (showDialog) {
                        indicator.showTooShortState();
                    }
                    stopRecord(true);
                    handler.sendEmptyMessageDelayed(274, 1300);
                } else {
                    // Otherwise the state at release decides the outcome: recording keeps the
                    // file, and want-to-cancel deletes it.
                    if (state == STATE_RECORDING) {
                        LogUtil.debug("AudioRecordTextView", "onTouch: 4");
                        if (showDialog) {
                            indicator.dismissDialog();
                        }
                        stopRecord(false);
                    } else if (state == STATE_WANT_TO_CANCEL) {
                        LogUtil.debug("AudioRecordTextView", "onTouch: 5");
                        if (showDialog) {
                            indicator.dismissDialog();
                        }
                        stopRecord(true);
                    }
                }
                // This clears recording and duration for the next press. The poll thread stops by
                // itself once the recorder leaves state 2.
                resetState();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    if (showDialog) {
                        indicator.dismissDialog();
                    }
                    stopRecord(true);
                }
                resetState();
                break;
            default:
                break;
        }
        // Returning false lets the TextView's own press and click handling still run. The
        // long-click listener also returns false, so it consumes nothing.
        return false;
    }


    /**
     * Does nothing while the recorder is in state 0. Otherwise it disposes the timer, then on the
     * I/O scheduler stops the recorder and deletes the file when asked. A failure toast appears
     * whenever no file remains, which includes deliberate cancels. onFinish reaches the main
     * thread only when delete is false, a file exists and a finish listener is set.
     */
    private void stopRecord(final boolean delete) {
        LogUtil.debug("AudioRecordTextView", "stopRecord: recorderUtils.getState() = " + recorder.getState());
        if (recorder.getState() != 0) {
            if (timerDisposable != null)
                timerDisposable.dispose();
            final float seconds = duration;
            Observable.just(delete)
                    .filter(value -> {
                        recorder.stopRecord();
                        if (delete && audioFile != null && audioFile.exists()) {
                            audioFile.delete();
                            audioFile = null;
                        }
                        if (audioFile == null) {
                            ToastUtil.showToast(getContext(), getContext().getString(R.string.get_record_fail));
                        }
                        // A false result drops the item in the filter, so onFinish is skipped.
                        return !delete && audioFile != null && finishListener != null;
                    })
                    .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                    .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                    .subscribe(value -> {
                        // Uses the duration captured before stopping, since the caller's
                        // resetState may have set it to 0 by now.
                        finishListener.onFinish(seconds, audioFile);
                    }, Throwable::printStackTrace);
        }
    }


    /**
     * These values are also passed to onStateChanged, so listeners receive 1, 2 or 3.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private void resetState() {
        setState(STATE_NORMAL);
        recording = false;
        duration = 0;
    }

    /**
     * 检查用户当前是否想要取消录音
     */
    private boolean isOutOfBounds(int x, int y) {
        //偏离的值
        return x < 0 || x > getWidth()
                || y < -50 || y > getHeight() + 50;
    }

    /**
     * Calls that repeat the current state do nothing, so the dialog updates and onStateChanged
     * fire only on an actual change.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (this.state) {
                case STATE_NORMAL:
                    if (autoTextChange) {
                        setText(getResources().getString(R.string.normal));
                        setBackgroundResource(R.drawable.shape_corners_bg_15dp);
                    }
                    break;
                case STATE_RECORDING:
                    if (autoTextChange) {
                        setText(getResources().getString(R.string.recording));
                        setBackgroundResource(R.drawable.shape_corners_bg_pre_15dp);
                    }
                    // The dialog's recording look appears only once the recorder is really in
                    // state 2.
                    if (recorder.getState() == 2 && showDialog) {
                        indicator.showRecordingState();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    if (autoTextChange) {
                        setText(getResources().getString(R.string.want_to_cancel));
                        setBackgroundResource(R.drawable.shape_corners_bg_15dp);
                    }
                    if (showDialog)
                        indicator.showCancelState();
                    break;
            }
            if (recordListener != null) {
                recordListener.onStateChanged(state);
            }

        }
    }

    public void setAutoTextChange(boolean autoTextChange) {
        this.autoTextChange = autoTextChange;
    }

    /**
     * Runs on a thread of its own and loops while the recorder is in state 2. Each 100 ms sleep
     * adds 0.1 s to duration and posts message 273. Duration therefore counts sleeps rather than
     * wall time: 30 completed sleeps give about 3.0 s. An interrupted sleep just keeps looping.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            while (recorder.getState() == 2) {
                try {
                    Thread.sleep(100);
                    duration += 0.1f;
                    handler.sendEmptyMessage(273);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public int getState() {
        return state;
    }

    public float getDuration() {
        return duration;
    }

    //获取音量及停止录音相关的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 274 closes the dialog after the too-short delay. Message 273 arrives
                // every 100 ms from pollRunnable.
                case 274:
                    if (showDialog) {
                        indicator.dismissDialog();
                    }
                    break;

                case 273: //更新音量
                    if (showDialog) {
                        indicator.setVoiceLevel(recorder.getVolume(7));
                    }
                    if (recordListener != null) {
                        recordListener.onVolumeChanged(recorder.getVolume(10));
                    }
                    break;

                default:
                    break;
            }
        }
    };


    public void setAudioRecordListener(AudioRecordListener audioRecordListener) {
        this.recordListener = audioRecordListener;
    }


    /**
     * The File argument is the kept recording, and seconds is the polled duration captured when
     * stopping began.
     */
    public interface FinishRecordListener {
        void onFinish(float seconds, File picturePath);
    }

    public interface StartRecordListener {
        void onStart();
    }

    /**
     * The state passed to onStateChanged is one of the STATE_ constants.
     */
    public interface AudioRecordListener {

        void onVolumeChanged(int volume);

        void onStateChanged(int state);

        void onRecordCancel();
    }

    /**
     * Only the timer is disposed here. The recorder and the poll thread keep whatever state they
     * had.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timerDisposable != null)
            timerDisposable.dispose();
    }

    /**
     * Emits tick 0 right away, then one tick per second, each of which updates the dialog's
     * elapsed time. When the tick equals maxDuration, the recording is kept and resetState clears
     * recording. The finger's later ACTION_UP then only resets state and does not stop again.
     */
    public Observable<Long> createTimer() {
        if (timerDisposable != null)
            timerDisposable.dispose();
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tick -> {
                    indicator.updateTime(tick);

                    if (tick == maxDuration) {
                        if (indicator != null && showDialog) {
                            indicator.dismissDialog();
                        }
                        stopRecord(false);
                        resetState();
                    }
                });
    }
}
