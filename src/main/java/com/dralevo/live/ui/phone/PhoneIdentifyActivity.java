/*
 * Code-verification screen for the phone number passed in the "user_phone" extra. On start it
 * sends a code, unless one was sent for this number within the last 60 seconds; in that case it
 * resumes the countdown from the time left. A java.util.Timer ticks once a second on its own
 * thread, decrements remainingSeconds and posts to a main-thread Handler that redraws the resend
 * label. The label stays disabled while remainingSeconds is 0 or above and is enabled after that.
 * A completed code goes to withdraw when a "key_withdraw" extra is present, and otherwise to
 * verifyCode, whose success leads to onShopOpened.
 */
package com.dralevo.live.ui.phone;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.ActivityStack;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.data.AppApiImpl;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.InputCodeView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 身份验证;
 */
public class PhoneIdentifyActivity extends BaseActivity implements View.OnClickListener,
        PhoneContract.PhoneIdentifyView {

    private TextView timerView;
    private InputCodeView codeInput;
    /**
     * 60秒倒计时
     */
    private Timer countdownTimer;
    /**
     * Seconds left before a resend is allowed. The timer thread writes it and the handler reads it
     * on the main thread.
     */
    private int remainingSeconds;
    private PhoneIdentifyPresenterImpl presenter;
    private String phone;
    private AppApiImpl cache;
    private String withdrawKey;
    private String amount;
    /**
     * The message content is ignored: each message just redraws the label from remainingSeconds,
     * so the label switches to enabled once the value reaches -1.
     */
    private Handler handler = new Handler(message -> {
        if (remainingSeconds >= 0) {
            updateResendButton(false);
        } else {
            updateResendButton(true);
        }
        return false;
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_identify;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // withdrawKey and amount are null when the screen is opened without withdrawal extras, as
        // PhoneInputActivity does.
        phone = getIntent().getStringExtra("user_phone");
        withdrawKey = getIntent().getStringExtra("key_withdraw");
        amount = getIntent().getStringExtra("key_amount");
        presenter = new PhoneIdentifyPresenterImpl(ServiceProvider.getGroupApi());
        presenter.setIdentifyView(this);
        // The same group API object serves as the record of recent verification requests that
        // checkCachedCountdown reads.
        cache = ServiceProvider.getGroupApi();
        return presenter;
    }

    @Override
    protected void initView() {
        timerView = (TextView) findView(R.id.tv_timer);
        codeInput = (InputCodeView) findView(R.id.icv_code);
    }

    @Override
    protected void initData() {
        checkCachedCountdown();
    }

    @Override
    protected void initListener() {
        timerView.setOnClickListener(this);
        codeInput.setOnExaminedCodeListener(code -> {
            // The withdrawal path submits the code with the amount and shows no progress. The
            // other path shows progress, which verifyCode dismisses on both outcomes.
            if (hasWithdrawKey()) {
                presenter.withdraw(code, amount);
            } else {
                showProgress("", false);
                presenter.verifyCode(code);
            }
        });
    }

    private boolean hasWithdrawKey() {
        return !TextUtils.isEmpty(withdrawKey);
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // Cancelling first keeps only one timer running, so repeated calls never double the tick
        // rate.
        cancelCountdown();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;
                handler.sendEmptyMessage(remainingSeconds);
            }
        }, 0, 1000);
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue.
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The countdown restarts at once from the current value; a successful send then resets
            // it to 60 through showResendState.
            case R.id.tv_timer:
                codeInput.setText("");
                presenter.sendVerifyCode(phone);
                startCountdown();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
        cancelCountdown();
    }

    @Override
    public void showResendState(boolean success) {
        // true sets 60 seconds and restarts the countdown; false leaves the label enabled for
        // another attempt.
        if (success) {
            remainingSeconds = 60;
            startCountdown();
        } else {
            updateResendButton(true);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void clearCodeInput() {
        codeInput.setText("");
    }

    /**
     * 检查是否在60秒内发送过验证码
     */
    private void checkCachedCountdown() {
        // The countdown resumes only when this phone is among the recent keys and is the current
        // query; otherwise a fresh code is sent.
        if (cache.getRecentKeys().indexOf(phone) != -1 && cache.isCurrentQuery(phone)) {
            long lastTime = cache.getLastUpdateTime();
            long current = System.currentTimeMillis();
            if (current - lastTime > 60 * 1000) {
                presenter.sendVerifyCode(phone);
            } else {
                // Integer division drops fractions. A send 20.5 s ago gives 60 - 20 = 40 seconds
                // left. At exactly 60 s it gives 0, which sends a new code instead.
                remainingSeconds = (int) (60 - ((current - lastTime) / 1000));
                if (remainingSeconds > 0) {
                    startCountdown();
                } else {
                    presenter.sendVerifyCode(phone);
                }
            }
        } else {
            presenter.sendVerifyCode(phone);
        }
    }

    private void updateResendButton(boolean enabled) {
        // The label is visible in both states. Disabled shows the reacquire string formatted with
        // the seconds left, in the tip colour. Enabled shows the resource text itself, coloured
        // and underlined over its full length.
        timerView.setVisibility(View.VISIBLE);
        if (!enabled) {
            timerView.setTextColor(getResources().getColor(R.color.text_tip));
            timerView.setText(String.format(getString(R.string.reacquire), remainingSeconds));
            timerView.setEnabled(false);
        } else {
            timerView.setEnabled(true);
            SpannableString str = new SpannableString(getString(R.string.reacquire));
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_custom_number))
                    , 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            timerView.setText(str);
        }
    }

    @Override
    public void onShopOpened() {
        // Marks the user as logged in and closes the login and phone-entry screens before opening
        // the main tab.
        CommonDataManager.getInstance().setLoginState(true);
        ActivityStack stack = ActivityStack.getInstance();
        stack.finishByClass(LoginActivity.class);
        stack.finishByClass(PhoneInputActivity.class);
        ToastUtil.showToast(this,R.string.open_shop_success);
        ActivityLauncher.startMainTab(this, "");
    }
}
