/*
 * Shows a code-entry dialog whose completed code is sent out as an EventBus event named
 * "action_password" instead of through a callback. The soft keyboard is raised as soon as the
 * dialog is constructed and hidden again whenever it is dismissed. Tapping outside closes it.
 */
package com.dralevo.live.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.dralevo.live.R;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.view.InputCodeView;

import org.greenrobot.eventbus.EventBus;

public class InputPasswordDialog extends Dialog {

    private InputCodeView icv_code;

    InputPasswordDialog(Activity activity) {
        super(activity, R.style.customProgressDialog);
        setContentView(R.layout.dialog_input_password);
        icv_code = (InputCodeView) findViewById(R.id.icv_code);
        // Fires when InputCodeView reports a finished code. Any subscriber to EventEntity on the
        // default bus receives it, and the dialog itself stays open.
        icv_code.setOnExaminedCodeListener(code -> {
            EventBus.getDefault().post(new EventEntity("action_password", code));
        });
        setCanceledOnTouchOutside(true);
        KeyboardUtil.showSoftInput2(icv_code, activity);
        setOnDismissListener(dialog -> KeyboardUtil.hideSoftInputForView(icv_code));
    }
}
