/*
 * Remark editor for a course. It reads the course id and the serialized course from the intent,
 * builds its own presenter in initData because createPresenter returns null, and prefills the text
 * box with any existing remark. updateTextCount and updateReleaseButton redraw the "n/1024"
 * counter and the release button. The text watcher and release listener are both given this
 * activity and can reach its package-visible fields, such as canRelease and pendingRemark.
 */
package com.dralevo.live.ui.courseedit;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.CrashHandler;

import java.util.Timer;

public class CourseRemarkActivity extends BaseActivity implements CourseContract.CourseView {
    private static final String TAG = CourseRemarkActivity.class.getSimpleName();
    EditText remarkEdit;
    private TextView textCount;
    private Button releaseButton;
    CoursePresenter presenter;
    boolean canRelease;
    String originalRemark;
    String pendingRemark;
    CourseDetailsEntity course;
    String courseId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_remark;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        //设置异常捕获管理类
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        remarkEdit = (EditText) findView(R.id.et_remark);
        textCount = (TextView) findView(R.id.tv_text_num);
        releaseButton = (Button) findView(R.id.btn_release);

        remarkEdit.setFocusable(true);
        remarkEdit.setFocusableInTouchMode(true);
        remarkEdit.requestFocus();
        // Focus is requested at once, and FocusDelayTask, given this activity, is scheduled 100 ms
        // later on a Timer thread.
        new Timer().schedule(new FocusDelayTask(this), 100);
    }

    @Override
    protected void initData() {
        courseId = this.getIntent().getStringExtra("course_id");
        presenter = new CoursePresenter(this, courseId, this, ConfigUtils.getRepository(), ConfigUtils.getScheduler());
        // The extra key is spelled "cours_detailentity" and must match the sender's key exactly.
        // Without it nothing is prefilled and the counter and button are left as laid out.
        course = (CourseDetailsEntity) getIntent().getSerializableExtra("cours_detailentity");
        if (course != null) {
            if (course != null && !TextUtils.isEmpty(course.course_remark)) {
                originalRemark = course.course_remark;
                remarkEdit.setText(course.course_remark);
                // The cursor goes to the end of the text but no further than 1024, so a
                // 1500-character remark puts it at 1024.
                if (course.course_remark.length() <= 1024) {
                    remarkEdit.setSelection(course.course_remark.length());
                } else {
                    remarkEdit.setSelection(1024);
                }
                updateTextCount(course.course_remark);
                // Reflects canRelease, which defaults to false, so unless something else sets it
                // the button starts disabled.
                updateReleaseButton();
            } else {
                updateTextCount(null);
                updateReleaseButton();
            }
        }
    }

    @Override
    protected void initListener() {
        remarkEdit.addTextChangedListener(new RemarkTextWatcher(this));
        releaseButton.setOnClickListener(new RemarkReleaseListener(this));
    }

    final void updateReleaseButton() {
        if (canRelease == true) {
            releaseButton.setEnabled(true);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course_disable);
        }
    }

    final void updateTextCount(String text) {
        // Empty or null text shows "0/1024" in the accent color. Below 1024 characters the count
        // stays accent, and at 1024 or more it turns the warning color, so 1024 characters show
        // "1024/1024" in warning color.
        if (TextUtils.isEmpty(text)) {
            textCount.setText(String.format("%s" + "/1024", 0));
            textCount.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if (text.length() < 1024) {
                textCount.setVisibility(View.VISIBLE);
                textCount.setText(String.format("%s" + "/1024", text.length()));
                textCount.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                textCount.setVisibility(View.VISIBLE);
                textCount.setText(String.format("%s" + "/1024", text.length()));
                textCount.setTextColor(ContextCompat.getColor(this, R.color.text_warn));
            }
        }
    }

    @Override
    public void showCourseDetails(CourseDetailsEntity courseDetailsEntity) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
