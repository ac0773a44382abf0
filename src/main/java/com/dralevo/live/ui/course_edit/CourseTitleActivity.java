/*
 * Lets the user edit a course's title against a 30-character counter and send it to the server.
 * The course id and a serialized CourseDetailsEntity come from the launching intent, and the
 * existing title pre-fills the field and becomes the baseline for change detection. A text watcher
 * recomputes whether the text is publishable, meaning non-empty and different from that baseline,
 * then refreshes the counter and the button. Pressing the button hands the title and the stored
 * update time to CourseEditPresenter.editCourse and closes the screen without waiting. The outcome
 * travels through the presenter's EventBus post.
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

public class CourseTitleActivity extends BaseActivity implements CourseEditContract.EditView {

    private CourseDetailsEntity courseDetail;
    private EditText eTitle;

    /**
     * The title the screen opened with. It stays null when the course had none, so any non-empty
     * text then counts as a change.
     */
    private String originalTitle;
    private String currentTitle;

    /**
     * True only when the current text is non-empty and differs from originalTitle;
     * updateReleaseButton reads it.
     */
    private boolean releasable;

    private Button releaseButton;

    private TextView textCountView;

    private String courseId;
    private CourseEditPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_title;
    }
    @Override
    protected BasePresenter2 createPresenter() {
        // No base-managed presenter: the edit presenter is built in initData instead, once the
        // course id has been read from the intent.
        return null;
    }

    @Override
    protected void initView() {
        eTitle = (EditText) findView(R.id.et_title);
        textCountView = (TextView) findView(R.id.tv_text_num);
        releaseButton = (Button) findView(R.id.btn_release);

        KeyboardUtil.showSoftInput2(eTitle, this);
    }

    @Override
    protected void initData() {

        courseId = getIntent().getStringExtra("course_id");

        presenter = new CourseEditPresenter(courseId, this, ServiceProvider.getLiveApi(),
                ServiceProvider.getHttpHelper());

        // If this extra is missing, nothing is pre-filled and the release button never saves,
        // because the click handler returns early without course details.
        courseDetail = (CourseDetailsEntity) getIntent().getSerializableExtra("cours_detailentity");
        if (courseDetail != null) {
            if (!TextUtils.isEmpty(courseDetail.course_info.course_title)) {
                originalTitle = courseDetail.course_info.course_title;
                eTitle.setText(courseDetail.course_info.course_title);
                // Puts the cursor at the end of the title but never beyond position 30; a
                // 12-character title puts it at 12, a 45-character title at 30.
                if (courseDetail.course_info.course_title.length() <= 30) {
                    eTitle.setSelection(courseDetail.course_info.course_title.length());
                } else {
                    eTitle.setSelection(30);
                }
                updateTextCount(courseDetail.course_info.course_title);
                updateReleaseButton();

            } else {
                updateReleaseButton();
            }
        }

    }

    @Override
    protected void initListener() {
        eTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored so the click handler sends exactly the text the watcher last saw.
                currentTitle = s.toString();

                if (TextUtils.isEmpty(currentTitle) ||
                        currentTitle.equals(originalTitle)){
                    releasable = false;
                } else {
                    releasable = true;
                }

                updateTextCount(currentTitle);
                updateReleaseButton();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        releaseButton.setOnClickListener(view -> {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showToast(this, R.string.network_error);
            } else {
                // 保存课程标题
                if (courseDetail == null) {
                    return;
                }
                // Sends only the title and the update time from the intent's details; start time 0
                // and nulls go for the other fields.
                presenter.editCourse(courseId,
                        currentTitle,
                        0L,
                        null,
                        null,
                        null,
                        null,
                        courseDetail.course_info.update_time
                );
                // The screen closes right after the request is issued, so this handler does not
                // await success or failure.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void updateReleaseButton(){
        if (releasable) {
            releaseButton.setEnabled(true);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course_disable);
        }
    }

    /**
     * Shows length/30. Empty text gives 0/30; 12 characters give 12/30 in the accent colour; 30 or
     * more, e.g. 35, gives 35/30 in the warning colour. The empty branch leaves visibility as it
     * was.
     */
    private void updateTextCount(String s){
        if (TextUtils.isEmpty(s)) {
            textCountView.setText("0/30");
            textCountView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (s.length() < 30) {
            textCountView.setVisibility(View.VISIBLE);
            textCountView.setText(String.format("%s/30", s.length()));
            textCountView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            textCountView.setVisibility(View.VISIBLE);
            textCountView.setText(String.format("%s/30", s.length()));
            textCountView.setTextColor(ContextCompat.getColor(this, R.color.text_warn));
        }
    }

    /**
     * This screen neither ends courses nor reloads details, so both view callbacks are empty.
     */
    @Override
    public void onCourseEnded() {

    }

    @Override
    public void onCourseDetailLoaded(CourseDetailsEntity courseDetails) {

    }
}
