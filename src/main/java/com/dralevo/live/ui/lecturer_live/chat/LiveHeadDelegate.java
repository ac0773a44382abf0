/*
 * Binds the header row of the lecturer live chat: background and invite button chosen by viewer
 * role, course title, start time, a day/hour/minute/second countdown and an optional QR code
 * block. The delegate passes itself to the presenter as its completion listener. It keeps the
 * header's views in fields captured during the latest bind. Course data is applied by onComplete,
 * which convert calls when course info is already loaded; every view write tolerates fields that
 * are still null because no bind has happened yet.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_live.LecturerLiveContract;
import com.dralevo.live.ui.lecturer_live.LecturerLiveData;
import com.dralevo.live.ui.lecturer_live.LecturerLivePresenter;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LiveHeadDelegate implements LecturerLiveContract.OnCompleteListener, ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    private Context context;
    private final LecturerLiveData host;

    /**
     * These view fields point at the most recently bound header row and stay null until convert
     * runs, hence the null checks in the setters.
     */
    private View timeLayout;
    private ImageView qrCodeView;
    private TextView titleView;
    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private LecturerLivePresenter presenter;

    private View qrInfoLayout;
    public LiveHeadDelegate(Context context, LecturerLivePresenter presenter, LecturerLiveData host) {
        this.context = context;
        this.presenter = presenter;
        this.host = host;
        // Hands this delegate to the presenter before any header row exists, so a callback at this
        // stage must cope with unbound view fields.
        presenter.setPptView(this);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_lecturer_live_head;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isHead();
    }

    private TextView timeView;
    private TextView qrDescView;

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage chatMessage, int position) {
        FrameLayout frameLayout = holder.getView(R.id.fl_container);
        timeLayout = holder.getView(R.id.view_time);
        qrCodeView = holder.getView(R.id.iv_qrcode);
        titleView = holder.getView(R.id.tv_title);
        dayView = holder.getView(R.id.tv_day);
        hourView = holder.getView(R.id.tv_hour);
        minuteView = holder.getView(R.id.tv_minute);
        secondView = holder.getView(R.id.tv_second);
        timeView = holder.getView(R.id.tv_time);
        qrInfoLayout = holder.getView(R.id.ll_qr_info);
        qrDescView = holder.getView(R.id.tv_qrcode_desc);
        TextView detailView = holder.getView(R.id.tv_detail);
        detailView.setOnClickListener(clickListener);
        FrameLayout inviteLayout = holder.getView(R.id.fl_invite_guest);
        // Viewers flagged as students get the invite button and the second header background;
        // everyone else gets the first background without the button.
        if (host.isStudent()) {
            inviteLayout.setVisibility(View.VISIBLE);
            frameLayout.setBackgroundResource(R.drawable.image_chat_head_2);
        } else {
            inviteLayout.setVisibility(View.GONE);
            frameLayout.setBackgroundResource(R.drawable.image_chat_head_1);
        }
        inviteLayout.setOnClickListener(clickListener);
        // If course info has not arrived yet, the header stays unfilled until onComplete is called
        // again.
        if (host.courseInfo != null) {
            onComplete();
        }
    }

    @Override
    public void onComplete() {
        if (host.courseInfo != null) {
            // the extra 500 ms rounds the countdown to the nearest second
            long interval = host.courseInfo.live_start_time - TimeUtils.currentServerTime() + 500;
            // Splits the interval into days, hours, minutes and seconds, each zero-padded to two
            // digits. Example: a start 1 day 1 h 1 min 1 s away is 90,061,000 ms, plus 500 is
            // 90,061,500. That yields 1 day, then 3,661,500 ms left for 1 hour, 61,500 ms for 1
            // minute and 1,500 ms for 1 second, shown as 01 01 01 01.
            String day = String.format(Locale.getDefault(), "%02d", (int) (interval / (24 * 60 * 60 * 1000)));
            String hour = String.format(Locale.getDefault(), "%02d", (int) (interval % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)));
            String minute = String.format(Locale.getDefault(), "%02d", (int) (interval % (60 * 60 * 1000) / (60 * 1000)));
            String second = String.format(Locale.getDefault(), "%02d", (int) (interval % (60 * 1000) / 1000));
            SimpleDateFormat formatter = new SimpleDateFormat(
                    " yyyy-MM-dd  HH:mm", Locale.getDefault());
            setTextIfPresent(timeView, context.getString(R.string.live_start_time) + formatter.format(host.courseInfo.live_start_time));
            // The strings are computed even after the start time has passed, but setCountdown then
            // hides the countdown instead of showing them.
            setCountdown(day, hour, minute, second);
            setTitle(host.courseInfo.course_title);
            if (host.courseInfo.qr_code != null) {
                setQrInfo(host.courseInfo.qr_code.qr_code_url, host.courseInfo.qr_code.qr_code_title);
            } else {
                if (qrInfoLayout != null) {
                    qrInfoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setCountdown(String day, String hour, String minute, String second) {
        // Reads the server time again and relies on onComplete's null check for courseInfo; the
        // countdown layout shows only while the start is still in the future.
        if (host.courseInfo.live_start_time > TimeUtils.currentServerTime()) {
            if (timeLayout != null) {
                timeLayout.setVisibility(View.VISIBLE);
            }
            setTextIfPresent(dayView, day);
            setTextIfPresent(hourView, hour);
            setTextIfPresent(minuteView, minute);
            setTextIfPresent(secondView, second);
        } else {
            if (timeLayout != null) {
                timeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setTitle(String title) {
        setTextIfPresent(titleView, title);
    }

    private void setQrInfo(String url, String desc) {
        // The QR block becomes visible only when a URL exists and the image view is bound; the
        // description text is set in either case.
        if (url != null && qrCodeView != null) {
            if (qrInfoLayout != null) {
                qrInfoLayout.setVisibility(View.VISIBLE);
            }
            if (qrCodeView != null) {
                ImageLoader.loadImage(context, url, qrCodeView);
            }
        } else {
            if (qrInfoLayout != null) {
                qrInfoLayout.setVisibility(View.GONE);
            }
        }
        setTextIfPresent(qrDescView, desc);
    }

    private void setTextIfPresent(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.fl_invite_guest:
                    // Opens the live-number screen for this course and room with the current
                    // course status. The tv_detail link stops the presenter's player.
                    ActivityLauncher.startLiveNumber(context, host.getCourseId(), host.getRoomId(), host.getCourseStatus(), true);
                    break;
                case R.id.tv_detail:
                    presenter.stopPlayer();
                    break;
            }
        }
    };
}
