/*
 * Phone-entry screen that keeps phone in step with the text field and shows a clear button
 * whenever there is text. Next is enabled only for non-empty input that passes
 * AlipayValidator.isValid. Next sends the number through submitPhone on a
 * PhoneIdentifyPresenterImpl that has this screen as its inputView. On success, navigateToIdentify
 * opens PhoneIdentifyActivity with the number as "user_phone" and no withdrawal extras, so codes
 * entered there go to verifyCode.
 */
package com.dralevo.live.ui.phone;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.AlipayValidator;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.ServiceProvider;

/**
 * 输入手机号;
 */
public class PhoneInputActivity extends BaseActivity implements View.OnClickListener
        , PhoneContract.PhoneInputView {

    private EditText phoneEdit;
    private ImageView clearButton;
    private TextView nextButton;
    private TextView tipView;
    private String phone;
    private PhoneIdentifyPresenterImpl presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phoneinput;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        presenter = new PhoneIdentifyPresenterImpl(ServiceProvider.getGroupApi());
        presenter.setInputView(this);
        return presenter;
    }

    @Override
    protected void initView() {
        nextButton = (TextView) findView(R.id.btn_next);
        clearButton = (ImageView) findView(R.id.iv_cancel);
        phoneEdit = (EditText) findView(R.id.et_number);
        tipView = (TextView) findView(R.id.tv_tip);
        // The keyboard is shown for the number field as soon as the views are found.
        KeyboardUtil.showSoftInput2(phoneEdit, this);
    }

    @Override
    protected void initData() {
        tipView.setText("");
        // Next starts disabled, and only the text watcher enables it.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // phone is updated after every edit, so submitPhone and the intent extra use the
                // latest text. Clearing through setText("") also passes through here, which
                // disables Next and hides the clear button.
                phone = s.toString();
                if (TextUtils.isEmpty(phone)) {
                    clearButton.setVisibility(View.GONE);
                    nextButton.setEnabled(false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (AlipayValidator.isValid(phone)) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_cancel) {
            // Empties the field; the watcher then hides this button and disables Next.
            phoneEdit.setText("");
        } else if (id == R.id.btn_next) {
            presenter.submitPhone(phone);
        }
    }

    @Override
    public void navigateToIdentify() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneIdentifyActivity.class);
        intent.putExtra("user_phone", phone);
        startActivity(intent);
    }
}
