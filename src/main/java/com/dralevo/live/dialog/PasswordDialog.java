/*
 * Dialog that accepts a new 4-character password and shows the current one above the input. The
 * constructor lays out the views first and then wires the confirm button and a text watcher. The
 * watcher keeps the confirm button enabled only while the trimmed input is exactly 4 characters
 * long. Pressing confirm re-checks the same rule, hands the value to the registered listener and
 * clears the field.
 */
package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.R;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    private EditText et_number;
    private TextView tv_true;
    private TextView tv_password;

    private OnPasswordListener listener;

    public PasswordDialog(Context context) {
        this(context, R.style.customProgressDialog);
    }

    /**
     * initViews must run before bindListeners, because the listeners are attached to the views
     * that initViews looks up.
     */
    private PasswordDialog(Context context, int theme) {
        super(context, theme);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.dialog_password);
        initWindow();
        tv_true = (TextView) this.findViewById(R.id.tv_true);
        tv_password = (TextView) this.findViewById(R.id.tv_password);
        et_number = (EditText) this.findViewById(R.id.et_password);
    }

    private void bindListeners() {
        tv_true.setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the confirm button on every edit, including the programmatic clear
                // in onClick, which disables the button again.
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        et_number.addTextChangedListener(textWatcher);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_true:
                String trim = et_number.getText().toString().trim();
                // Same 4-character rule as updateConfirmState, checked again at click time. For
                // example, " 1234 " trims to "1234" and passes, while "123" is ignored.
                if (!TextUtils.isEmpty(trim) && trim.length() == 4) {
                    listener.onPasswordInput(trim);
                    // Clearing after a successful submit fires the text watcher, so the confirm
                    // button goes back to disabled.
                    et_number.setText("");
                }
                break;
        }
    }

    private void updateConfirmState() {
        String trim = et_number.getText().toString().trim();
        if (!TextUtils.isEmpty(trim) && trim.length() == 4) {
            tv_true.setEnabled(true);
        } else {
            tv_true.setEnabled(false);
        }
    }

    /**
     * Fills the current_pwd string resource with the given value as its format argument.
     */
    public void setCurrentPassword(String pwd) {
        tv_password.setText(getContext().getString(R.string.current_pwd, pwd));
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordListener {
        void onPasswordInput(String pwd);
    }
}
