/*
 * Edits a live room's title with a counter shown against 16 characters and a submit button that is
 * enabled only for non-empty text that differs from the starting title. The room id and details
 * come from the launching intent. Submitting checks the network, asks the presenter to update only
 * the title with the cached update_time, and closes the screen.
 */
package com.dralevo.live.ui.liveroomedit;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class LiveRoomTitleActivity extends BaseActivity implements LiveRoomContract.LiveRoomDetailView {

    private EditText titleEditText;
    private TextView textCountView;
    private Button submitButton;

    private LiveRoomPresenter presenter;

    private String liveRoomId;
    /**
     * The title the screen opened with; it stays null when the room had no name.
     */
    private String originalTitle;
    private String currentTitle;

    private LiveRoomDetailEntity liveRoomDetail;

    /**
     * True only for non-empty text that differs from originalTitle; it drives updateSubmitButton.
     */
    private boolean changed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_liveroome_title;
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new LiveRoomPresenter(liveRoomId, LiveRoomTitleActivity.this, DataProvider.getUserId(), DataProvider.getToken());
        return presenter;
    }

    @Override
    protected void initView() {
        titleEditText = (EditText) findView(R.id.et_title);
        textCountView = (TextView) findView(R.id.tv_text_num);
        submitButton = (Button) findView(R.id.btn_release);

        KeyboardUtil.bind(titleEditText, this);
    }

    @Override
    protected void initData() {
        liveRoomId = getIntent().getStringExtra("params_liveroom_id");
        liveRoomDetail = (LiveRoomDetailEntity) getIntent().getSerializableExtra("liveroom_detailentity");
        if (liveRoomDetail != null) {
            if (!TextUtils.isEmpty(liveRoomDetail.room_name)) {
                originalTitle = liveRoomDetail.room_name;
                titleEditText.setText(liveRoomDetail.room_name);
                // A title of up to 30 characters puts the cursor at its end; a longer title puts
                // the cursor at 16.
                if (liveRoomDetail.room_name.length() <= 30) {
                    titleEditText.setSelection(liveRoomDetail.room_name.length());
                } else {
                    titleEditText.setSelection(16);
                }
                updateTextCount(liveRoomDetail.room_name);
                updateSubmitButton();
            } else {
                // With no title, the counter is left as it is and the button stays disabled.
                updateSubmitButton();
            }
        }
    }

    @Override
    protected void initListener() {
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentTitle = s.toString();

                // Clearing the field disables submit, so an empty title can never be sent.
                if (!TextUtils.isEmpty(currentTitle) && !currentTitle.equals(originalTitle)) {
                    changed = true;
                } else {
                    changed = false;
                }

                updateTextCount(currentTitle);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(LiveRoomTitleActivity.this, "网络异常");
                    return;
                }
                if (liveRoomDetail != null) {
                    // Only the title is passed; the null avatar and other field are left out of
                    // the update.
                    presenter.updateLiveRoom(liveRoomId, null, currentTitle, null, liveRoomDetail.update_time);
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
     * Counts against 16: empty shows 0/16, for example abc shows 3/16 in the accent color, and 16
     * or more characters, such as 20, shows 20/16 in the warning color.
     */
    private void updateTextCount(String text) {

        if (TextUtils.isEmpty(text)) {
            textCountView.setText("0/16");
            textCountView.setTextColor(ContextCompat.getColor(LiveRoomTitleActivity.this, R.color.colorAccent));
        } else if (text.length() < 16) {
            textCountView.setVisibility(View.VISIBLE);
            textCountView.setText(String.format("%s/16", text.length()));
            textCountView.setTextColor(ContextCompat.getColor(LiveRoomTitleActivity.this, R.color.colorAccent));
        } else {
            textCountView.setVisibility(View.VISIBLE);
            textCountView.setText(String.format("%s/16", text.length()));
            textCountView.setTextColor(ContextCompat.getColor(LiveRoomTitleActivity.this, R.color.text_warn));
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
