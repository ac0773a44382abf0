/*
 * Title editor for a course, with a 30-character limit. The course id and serialized course come
 * from the intent, initData builds the presenter itself because createPresenter returns null, and
 * any existing title is prefilled. TitleTextWatcher and TitleReleaseListener receive this activity
 * and can reach its package-visible fields. updateTextCount and updateReleaseButton redraw the
 * "n/30" counter and the release button from the text and canRelease.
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

public class CourseTitleActivity extends BaseActivity implements CourseContract.CourseView {
    EditText titleEdit;
    private TextView textCount;
    private Button releaseButton;
    CoursePresenter presenter;
    boolean canRelease;
    String originalTitle;
    String pendingTitle;
    CourseDetailsEntity course;
    String courseId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_title;
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
    @Override
    protected void initView() {
        // Sets the process-wide default uncaught exception handler each time this screen's views
        // are set up.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        titleEdit = (EditText) findView(R.id.et_title);
        textCount = (TextView) findView(R.id.tv_text_num);
        releaseButton = (Button) findView(R.id.btn_release);
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        // After the immediate focus request, TitleFocusDelayTask, given this activity, runs 100 ms
        // later on a Timer thread.
        new Timer().schedule(new TitleFocusDelayTask(this), 100);
    }

    @Override
    protected void initData() {
        courseId = this.getIntent().getStringExtra("course_id");
        presenter = new CoursePresenter(this, courseId, this, ConfigUtils.getRepository(), ConfigUtils.getScheduler());
        course = (CourseDetailsEntity) getIntent().getSerializableExtra("cours_detailentity");
        if (course != null) {
            if (!TextUtils.isEmpty(course.course_title)) {
                originalTitle = course.course_title;
                titleEdit.setText(course.course_title);
                // The cursor goes to the end of the title but no further than 30, so a
                // 40-character title puts it at 30.
                if (course.course_title.length() <= 30) {
                    titleEdit.setSelection(course.course_title.length());
                } else {
                    titleEdit.setSelection(30);
                }
                updateTextCount(course.course_title);
                updateReleaseButton();
            } else {
                // With no existing title the counter isn't updated and keeps whatever the layout
                // shows. The button follows canRelease, which is false by default.
                updateReleaseButton();
            }
        }
    }

    @Override
    protected void initListener() {
        titleEdit.addTextChangedListener(new TitleTextWatcher(this));
        releaseButton.setOnClickListener(new TitleReleaseListener(this));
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
        // Null or empty text shows "0/30" in the accent color. Fewer than 30 characters stay
        // accent, and 30 or more switch to the warning color, so 30 characters show "30/30" in
        // warning color.
        if (TextUtils.isEmpty(text)) {
            textCount.setText(String.format("%s" + "/30", 0));
            textCount.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if (text.length() < 30) {
                textCount.setVisibility(View.VISIBLE);
                textCount.setText(String.format("%s" + "/30", text.length()));
                textCount.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                textCount.setVisibility(View.VISIBLE);
                textCount.setText(String.format("%s" + "/30", text.length()));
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
