/*
 * Lets the user edit a course's remark, taken from the serialized "cours_detailentity" intent
 * extra, with a live counter against a 1024-character limit. The base class's presenter hook
 * returns null; instead a CourseEditPresenter is built in initData with this activity as its view,
 * and the two view callbacks it may call do nothing here. A text watcher tracks whether the input
 * differs from the original remark and enables the release button only then. Releasing sends the
 * trimmed text with the course's update_time through editCourseRemark and closes the screen.
 */
package com.dralevo.live.ui.course_edit;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;

public class CourseRemarkActivity extends BaseActivity implements CourseEditContract.EditView {

    private static final String TAG = CourseRemarkActivity.class.getSimpleName();
    private Button releaseButton;
    private EditText remarkInput;
    private TextView counterText;

    /**
     * The remark as loaded, set only when it is non-empty; each text change is compared against
     * it.
     */
    private String origignalRemark;
    private String currentRemark;
    /**
     * Drives the release button state through updateReleaseButton.
     */
    private boolean remaskChanged;
    private CourseEditPresenter presenter;
    private String courseId;
    private CourseDetailsEntity courseDetails;

    @Override public void onCourseDetailLoaded(CourseDetailsEntity result) {

    }

    @Override public void onCourseEnded() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_remark;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {

        remarkInput = (EditText) findView(R.id.et_remark);
        counterText = (TextView) findView(R.id.tv_text_num);
        releaseButton = (Button) findView(R.id.btn_release);

        KeyboardUtil.showSoftInput2(remarkInput, this);
    }

    @Override
    protected void initData() {

        courseId = getIntent().getStringExtra("course_id");

        presenter = new CourseEditPresenter(courseId, this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());

        courseDetails = (CourseDetailsEntity) getIntent().getSerializableExtra("cours_detailentity");

        if (courseDetails != null) {

            if (!TextUtils.isEmpty(courseDetails.course_info.course_remark)) {

                origignalRemark = courseDetails.course_info.course_remark;

                remarkInput.setText(courseDetails.course_info.course_remark);
                // The cursor goes to the end of the text but no further than 1024; a
                // 1500-character remark puts it at 1024.
                if (courseDetails.course_info.course_remark.length() <= 1024) {
                    remarkInput.setSelection(courseDetails.course_info.course_remark.length());
                } else {
                    remarkInput.setSelection(1024);
                }

                updateCounter(courseDetails.course_info.course_remark);
                updateReleaseButton();
            } else {

                updateCounter(null);
                updateReleaseButton();
            }
        }
    }

    @Override
    protected void initListener() {

        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentRemark = s.toString();
                // Every change recomputes both the changed flag and the counter, so typing the
                // original text back disables release again.
                remaskChanged = !currentRemark.equals(origignalRemark);
                updateCounter(currentRemark);
                updateReleaseButton();
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        releaseButton.setOnClickListener(v -> {

            // Without a network the click only shows a toast. Otherwise finish() is called right
            // after the request is issued, not after it completes.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast(CourseRemarkActivity.this, R.string.network_error);
                return;
            }

            if (courseDetails != null) {
                presenter.editCourseRemark(courseId, currentRemark.trim(), courseDetails.course_info.update_time);
                finish();
            }

        });
    }

    private void updateReleaseButton() {

        if (remaskChanged) {
            releaseButton.setEnabled(true);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course_disable);
        }
    }

    private void updateCounter(String s) {


        // 已输入长度，达到上限时显示警示色
        if (TextUtils.isEmpty(s)) {
            counterText.setText("0/1024");
            counterText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (s.length() < 1024) {
            counterText.setVisibility(View.VISIBLE);
            counterText.setText(String.format("%s/1024", s.length()));
            counterText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            counterText.setVisibility(View.VISIBLE);
            counterText.setText(String.format("%s/1024", s.length()));
            counterText.setTextColor(ContextCompat.getColor(this, R.color.text_warn));

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
