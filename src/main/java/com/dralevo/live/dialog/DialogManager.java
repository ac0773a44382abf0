/*
 * Drives the floating popup shown while a voice clip is being recorded. It swaps that popup
 * between recording, cancel-warning, too-short and final-countdown looks, and changes the volume
 * icon. showRecorderDialog must be called first: it builds the Dialog, looks up every view and
 * shows it. Each other method does nothing unless that dialog exists and is showing, so calls made
 * before showing or after dismissal are silently ignored. dismissDialog drops the dialog, and the
 * next recording needs a fresh showRecorderDialog.
 */
package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.PriceUtil;

public class DialogManager {
    private Dialog dialog;
    private ImageView voiceImage;
    private ImageView voiceToShort;
    private ImageView iconQuXiao;
    private TextView mTextView;
    private TextView tv_time;

    private View ll_recorder;
    private Context context;
    /**
     * Seconds used by showRecordingState to decide whether to show the countdown. It is reset to 0
     * each time the popup is built.
     */
    private int timeShow = 0;
    private String recordingHint;

    public DialogManager(Context context) {
        this.context = context;
    }

    /**
     * Builds a new Dialog on every call and rebinds all view fields to it, so the fields always
     * point at the most recently shown popup.
     */
    public void showRecorderDialog() {
        this.recordingHint = context.getString(R.string.finger_up_cancel);
        dialog = new Dialog(context, R.style.customProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager,
                null);
        // Forces the content box to a 197dp square, converted to pixels for the current screen
        // density, whatever the layout file says.
        int width = PriceUtil.dpToPx(context, 197.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        view.findViewById(R.id.ll_view).setLayoutParams(layoutParams);
        dialog.setContentView(view);
        voiceImage = (ImageView) dialog.findViewById(R.id.dialog_voice);
        voiceToShort = (ImageView) dialog.findViewById(R.id.voice_to_short);
        iconQuXiao = (ImageView) dialog.findViewById(R.id.icon_quxiao);
        mTextView = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        ll_recorder = dialog.findViewById(R.id.ll_recorder);

        // Starting look: the recorder block is visible, and the countdown, too-short and cancel
        // icons are hidden until a state method changes them.
        ll_recorder.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
        voiceToShort.setVisibility(View.GONE);
        iconQuXiao.setVisibility(View.GONE);
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置背景透明
            window.setDimAmount(0f);
        }
        timeShow = 0;
        // Touches outside must not close the popup, because the recording gesture is still in
        // progress under the user's finger.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Treats time as seconds elapsed out of 60 and switches to a bare countdown only in the last
     * 10 seconds. For example, time 52 gives s = 8, which hides the recorder block and both icons
     * and shows "8". For time 30, s = 30 and nothing changes.
     */
    public void updateTime(Long time) {

        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        LogUtil.debug("DialogManager", "updateLable: mTime " + time);
        long s = 60 - time;
        if (s <= 10) {
            ll_recorder.setVisibility(View.GONE);
            voiceToShort.setVisibility(View.GONE);
            iconQuXiao.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.valueOf(s));
        }
    }

    /**
     * Restores the normal recording look with the stored hint text on a transparent background.
     * The countdown check mirrors updateTime but reads timeShow instead of the live time.
     */
    public void showRecordingState() {
        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        voiceImage.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
        ll_recorder.setVisibility(View.VISIBLE);
        voiceToShort.setVisibility(View.GONE);
        iconQuXiao.setVisibility(View.GONE);

        int second = 60 - timeShow;
        if (second <= 10) {
            ll_recorder.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
        }
        mTextView.setBackgroundResource(R.color.transparent);
        mTextView.setText(recordingHint);
    }

    /**
     * Warning look shown when the user is about to cancel: the cancel icon appears and the hint
     * text gets a warning-coloured background.
     */
    public void showCancelState() {
        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        mTextView.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
        ll_recorder.setVisibility(View.GONE);
        voiceToShort.setVisibility(View.GONE);
        iconQuXiao.setVisibility(View.VISIBLE);
        mTextView.setBackgroundResource(R.color.text_warn);
        mTextView.setText(R.string.want_to_cancel);
    }

    /**
     * Too-short look: only the too-short icon and its message are shown, and the text background
     * is transparent again.
     */
    public void showTooShortState() {
        if (null == dialog || !dialog.isShowing()) {
            return;
        }
        mTextView.setVisibility(View.VISIBLE);
        tv_time.setVisibility(View.GONE);
        ll_recorder.setVisibility(View.GONE);
        voiceToShort.setVisibility(View.VISIBLE);
        iconQuXiao.setVisibility(View.GONE);
        mTextView.setBackgroundResource(R.color.transparent);
        mTextView.setText(R.string.too_short);
    }

    /**
     * Nulls the reference after dismissing, so every later state call returns early until
     * showRecorderDialog builds a new popup.
     */
    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Maps levels 1 to 7 to icons v1 to v7. Any other value, such as 0 or 9, falls through the
     * switch and keeps the default v1. Nothing happens while the popup is not showing.
     */
    public void setVoiceLevel(int level) {
        if (null != dialog && dialog.isShowing()) {
            int resId = R.mipmap.v1;
            switch (level) {
                case 1:
                    resId = R.mipmap.v1;
                    break;
                case 2:
                    resId = R.mipmap.v2;
                    break;
                case 3:
                    resId = R.mipmap.v3;
                    break;
                case 4:
                    resId = R.mipmap.v4;
                    break;
                case 5:
                    resId = R.mipmap.v5;
                    break;
                case 6:
                    resId = R.mipmap.v6;
                    break;
                case 7:
                    resId = R.mipmap.v7;
                    break;
            }
            voiceImage.setImageResource(resId);
        }
    }
}
