/*
 * Screen for editing a course title: initViews binds the title input, a text-count label and a
 * release button, and initListeners attaches a TitleTextWatcher, built with this activity, to the
 * title input.
 */
package com.dralevo.live.ui.releasecourse;

import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.presenter.BasePresenter;

public class EditCourseTitleActivity extends BaseActivity {

    EditText titleInput;
    TextView textCount;
    TextView releaseButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_course_title;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

        titleInput = findView(R.id.et_title);
        textCount = findView(R.id.tv_text_count);
        releaseButton = findView(R.id.tv_release);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

        // Registered after initViews has run, so titleInput is already bound.
        titleInput.addTextChangedListener(new TitleTextWatcher(this));
    }
}
