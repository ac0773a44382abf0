/*
 * Collects a free-form reward amount in a centred dialog and, once the amount passes
 * isValidAmount, builds a prepay request and passes it to LiveViewUtils.payWithWechat before
 * dismissing. The text watcher copies each edit into amountText, so the commit handler reads the
 * latest typed text without querying the field. The course and user ids given at construction are
 * kept for the request. The constructor also raises the soft keyboard on the amount field, which
 * requires the Context passed in to be an Activity.
 */
package com.dralevo.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.util.AlipayValidator;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.LiveViewUtils;

class CashInputDialog extends Dialog {

    /**
     * Latest text of the amount field, written by the watcher. It stays null until the user types,
     * and isValidAmount treats null as empty and shows the empty-input toast.
     */
    private String amountText;
    private String userId;
    private String courseId;

    CashInputDialog(Context context, String courseId, String userId) {
        super(context, R.style.customProgressDialog);
        setContentView(R.layout.dialog_spare_random);

        EditText amountInput = (EditText) findViewById(R.id.et_cash);
        Button commit = (Button) findViewById(R.id.btn_commit);

        setupWindow();

        this.courseId = courseId;
        this.userId = userId;

        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                amountText = s.toString();
            }
        });

        // Invalid input keeps the dialog open, since isValidAmount has already shown a toast;
        // dismiss only follows a request that was sent.
        commit.setOnClickListener(v -> {
            if (isValidAmount(amountText)) {
                // Double.valueOf cannot throw here, because isValidAmount returns true only after
                // parsing this same string.
                payReward(this.userId, Double.valueOf(amountText));
                dismiss();
            }
        });

        // The cast throws ClassCastException if the dialog is built from a Context that is not an
        // Activity.
        KeyboardUtil.showSoftInput2(amountInput, (Activity) context);
    }

    /**
     * Sizes the window to its content, centres it and applies the translucent animation; gravity
     * is written to the attributes after setAttributes has already been called.
     */
    private void setupWindow() {
        Window window = getWindow();
        // 全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 设置window属性
        window.getAttributes().gravity = Gravity.CENTER;
        // 动画
        window.setWindowAnimations(R.style.anim_translucent);
    }

    /**
     * Accepts 2 up to below 1000 when AlipayValidator accepts the format, and exactly 1000 without
     * that format check; e.g. "5" passes, "1.5" and "1001" fail. Text Double.valueOf cannot parse
     * fails with the error toast.
     */
    private boolean isValidAmount(String amount) {
        boolean valid = false;
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.showToast(getContext(), R.string.cash_input_empty);
        } else {
            double amountNum;
            try {
                amountNum = Double.valueOf(amount);
            } catch (NumberFormatException e) {
                ToastUtil.showToast(getContext(), R.string.cash_input_error);
                return false;
            }
            // Worked cases: 2 and 999.99 go on to the format check, 1000 takes the exact-equality
            // branch, and 1.99 or 1000.01 fall through to the error toast.
            if (amountNum >= 2 && amountNum < 1000) {
                if (AlipayValidator.isMoneyFormat(amount)) {
                    valid = true;
                } else {
                    ToastUtil.showToast(getContext(), R.string.cash_input_error);
                }
            } else if (amountNum == 1000) {
                valid = true;
            } else {
                ToastUtil.showToast(getContext(), R.string.cash_input_error);
            }
        }
        return valid;
    }

    /**
     * guest_id is only set when user_id is non-empty; profit_type 1 and platform "2" are the same
     * on every request built here.
     */
    private void payReward(String user_id, double reward_amount) {
        WxPrePayParams reward = new WxPrePayParams();
        if (!TextUtils.isEmpty(user_id)) {
            reward.guest_id = user_id;
        }
        reward.profit_type = 1;
        reward.course_id = courseId;
        reward.platform = "2";
        reward.reward_amount = reward_amount;
        LiveViewUtils.payWithWechat(getContext(), reward);
    }

    /**
     * Adds nothing beyond Dialog's default, because every view is set up in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
