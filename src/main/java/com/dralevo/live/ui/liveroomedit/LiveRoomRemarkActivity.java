/*
 * Edits a live room's remark in a text box limited to 100 characters, with a live counter and a
 * submit button that is enabled only when the text differs from the starting remark. The room id
 * and the current details come from the launching intent. Submitting checks the network, asks the
 * presenter to update the remark with the cached update_time, and closes the screen right away.
 */
package com.dralevo.live.ui.liveroomedit;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.LiveRoomDetailEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.util.DataProvider;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.NetworkUtil;

public class LiveRoomRemarkActivity extends BaseActivity implements LiveRoomContract.LiveRoomDetailView {

    private EditText remarkEditText;
    private TextView textCountView;
    private Button submitButton;

    private LiveRoomPresenter presenter;

    private String liveRoomId;
    /**
     * The remark the screen opened with; it stays null when the room had no remark.
     */
    private String originalRemark;
    /**
     * Set only by the text watcher, so it holds the latest typed text.
     */
    private String currentRemark;

    private LiveRoomDetailEntity liveRoomDetail;

    /**
     * True while the text differs from originalRemark; updateSubmitButton uses it to enable or
     * disable submit.
     */
    private boolean changed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveroom_remark;
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new LiveRoomPresenter(liveRoomId, LiveRoomRemarkActivity.this, DataProvider.getUserId(), DataProvider.getToken());
        return presenter;
    }

    @Override
    protected void initView() {
        remarkEditText = (EditText) findView(R.id.et_remark);
        textCountView = (TextView) findView(R.id.tv_text_num);
        submitButton = (Button) findView(R.id.btn_release);

        KeyboardUtil.bind(remarkEditText, this);
    }

    @Override
    protected void initData() {
        // The filter caps input at 100 characters, the same limit the counter shows.
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        remarkEditText.setFilters(filters);
        liveRoomId = getIntent().getStringExtra("params_liveroom_id");
        liveRoomDetail = (LiveRoomDetailEntity) getIntent().getSerializableExtra("liveroom_detailentity");
        if (liveRoomDetail != null) {
            if (!TextUtils.isEmpty(liveRoomDetail.room_remark)) {
                originalRemark = liveRoomDetail.room_remark;
                remarkEditText.setText(liveRoomDetail.room_remark);
                // The cursor goes to the end of the text but never past 100, the filter's limit.
                if (liveRoomDetail.room_remark.length() <= 100) {
                    remarkEditText.setSelection(liveRoomDetail.room_remark.length());
                } else {
                    remarkEditText.setSelection(100);
                }
                updateTextCount(liveRoomDetail.room_remark);
                updateSubmitButton();
            } else {
                // Without a remark the counter starts at 0/100 and the button starts disabled,
                // because changed is still false.
                updateTextCount(null);
                updateSubmitButton();
            }
        }
    }

    @Override
    protected void initListener() {
        remarkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentRemark = s.toString();
                // An empty remark counts as a change when the original was not empty, so clearing
                // the remark can be submitted.
                changed = !currentRemark.equals(originalRemark);
                updateTextCount(currentRemark);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        remarkEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true and consumes the editor action for key events without Shift; a null
                // event is not consumed.
                return event != null && !event.isShiftPressed();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(LiveRoomRemarkActivity.this, "网络异常");
                    return;
                }
                if (liveRoomDetail != null) {
                    // finish runs right after the request is issued, without waiting for the
                    // presenter's answer.
                    presenter.updateRemark(liveRoomId, currentRemark, liveRoomDetail.update_time);
                    finish();
                }
            }
        });
    }

    private void updateSubmitButton() {
        if (changed) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.shape_release_course);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.shape_release_course_disable);
        }
    }

    /**
     * Empty text shows 0/100. Fewer than 100 characters shows the count in the accent color, for
     * example 37/100, and 100 characters shows 100/100 in the warning color.
     */
    private void updateTextCount(String text) {

        if (TextUtils.isEmpty(text)) {
            textCountView.setText("0/100");
            textCountView.setTextColor(ContextCompat.getColor(LiveRoomRemarkActivity.this, R.color.colorAccent));
        } else if (text.length() < 100) {
            textCountView.setVisibility(View.VISIBLE);
            textCountView.setText(String.format("%s/100", text.length()));
            textCountView.setTextColor(ContextCompat.getColor(LiveRoomRemarkActivity.this, R.color.colorAccent));
        } else {
            textCountView.setVisibility(View.VISIBLE);
            textCountView.setText(String.format("%s/100", text.length()));
            textCountView.setTextColor(ContextCompat.getColor(LiveRoomRemarkActivity.this, R.color.text_warn));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showLiveRoomDetail(LiveRoomDetailEntity entity) {

    }
}
