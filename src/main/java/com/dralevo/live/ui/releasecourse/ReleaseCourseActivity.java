/*
 * Form for publishing a course as public, password-protected or paid. Each tab in onClick sets
 * courseType and shows the matching input. updateReleaseButtonState enables the release button
 * only when the inputs suit that type, and releaseCourse sends the form through
 * ConfigUtils.getApiService() with a ReleaseCourseCallback. The start time lives in
 * startTimeMillis: initData seeds it and releaseCourse checks it again. The course-date row opens
 * a TimeDialog whose selection goes to a CourseDataDialogCallback, and one CourseTextWatcher
 * listens on all three inputs.
 */
package com.dralevo.live.ui.releasecourse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.TimeDialog;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.DateTimeUtils;
import com.dralevo.live.util.KeyboardUtils;
import com.dralevo.live.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述: 发布课程页面的 Activity
 *
 */
public class ReleaseCourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type code sent with the request and tested in releaseCourse and updateReleaseButtonState:
     * the private tab sets "1", the price tab "2" and the public tab "0".
     */
    private String courseType = "0";//默认是公开课

    private View courseDataLayout;//选择课程时间

    private View privateCourseLayout;//私密课程布局
    private View priceCourseLayout;//收费课程布局
    private TextView privateCourseTab;//私密课程TAB按钮
    private TextView priceCourseTab;//价格课程TAB按钮
    private TextView publicCourseTab;//公开课程TAB按钮

    TextView startTimeView;//选择课程的开始时间
    TextView releaseButton;
    private TextView tipView;

    private EditText titleInput;//课程标题
    private EditText passwordInput;//课程加密密码
    private EditText priceInput;//收费课程付费价格

    /**
     * Created on the first tap of the date row and reused after that.
     */
    private TimeDialog courseDataDialog;

    SimpleDateFormat dateFormat;

    /**
     * Chosen course start in epoch milliseconds, sent as a decimal string.
     */
    long startTimeMillis;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release_course;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

        courseDataLayout = findView(R.id.rl_course_data);

        privateCourseLayout = findView(R.id.ll_private_course);
        priceCourseLayout = findView(R.id.ll_price_course);

        privateCourseTab = findView(R.id.tv_private_course);
        priceCourseTab = findView(R.id.tv_price_course);
        publicCourseTab = findView(R.id.tv_public_course);

        startTimeView = findView(R.id.tv_start_time);

        releaseButton = findView(R.id.tv_release_course);

        tipView = findView(R.id.tv_tip);

        titleInput = findView(R.id.et_title);
        passwordInput = findView(R.id.et_course_psw);
        priceInput = findView(R.id.et_course_price);
    }

    @Override
    protected void initData() {
        //初始化开始时间
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
        // Defaults to twenty minutes from now, then floored to a whole multiple of ten minutes;
        // e.g. 10:03 plus twenty minutes gives 10:23, which becomes 10:20.
        startTimeMillis = DateTimeUtils.currentTimeMillis() + 1000 * 60 * 20;
        startTimeMillis = (startTimeMillis / (10 * 60 * 1000)) * 10 * 60 * 1000;
        String strTime = dateFormat.format(new Date(startTimeMillis));
        startTimeView.setText(strTime);
    }

    @Override
    protected void initListeners() {

        courseDataLayout.setOnClickListener(this);
        privateCourseTab.setOnClickListener(this);
        priceCourseTab.setOnClickListener(this);
        publicCourseTab.setOnClickListener(this);

        releaseButton.setOnClickListener(this);

        // One watcher instance is shared by all three inputs, so it receives edits from any of
        // them.
        CourseTextWatcher textWatcher = new CourseTextWatcher(this);

        titleInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        priceInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_course_data:
                // Builds the dialog only if it does not exist yet, so show() below always has an
                // instance.
                showCourseDataDialog();
                courseDataDialog.show();
                break;
            case R.id.tv_private_course:
                courseType = "1";
                // Runs right after courseType changes, so the button follows the rules of the
                // newly chosen type. The chosen tab is then disabled and the other two are
                // enabled.
                updateReleaseButtonState();
                privateCourseTab.setEnabled(false);
                priceCourseTab.setEnabled(true);
                publicCourseTab.setEnabled(true);
                tipView.setText("*注：课程发布后不能更改类型，可修改密码");
                privateCourseLayout.setVisibility(View.VISIBLE);
                priceCourseLayout.setVisibility(View.GONE);
                //显示自动弹出键盘
                KeyboardUtils.showSoftInput(passwordInput, this);
                break;
            case R.id.tv_price_course:
                courseType = "2";
                updateReleaseButtonState();
                privateCourseTab.setEnabled(true);
                priceCourseTab.setEnabled(false);
                publicCourseTab.setEnabled(true);
                tipView.setText("*注：课程发布后不能更改类型，不可修改费用");
                privateCourseLayout.setVisibility(View.GONE);
                priceCourseLayout.setVisibility(View.VISIBLE);
                //显示自动弹出键盘
                KeyboardUtils.showSoftInput(priceInput, this);
                break;
            case R.id.tv_public_course:
                courseType = "0";
                updateReleaseButtonState();
                privateCourseTab.setEnabled(true);
                priceCourseTab.setEnabled(true);
                publicCourseTab.setEnabled(false);
                tipView.setText("*注：课程发布之后不能更改类型");
                //关闭软键盘
                KeyboardUtils.hideSoftInput(this);
                privateCourseLayout.setVisibility(View.GONE);
                priceCourseLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_release_course:
                releaseCourse();
                break;
        }
    }

    private void releaseCourse() {
        //校验开始时间必须晚于当前时间
        if (startTimeMillis > DateTimeUtils.currentTimeMillis()) {
            // The button is disabled before the request is made, so further taps do nothing while
            // the request is under way.
            releaseButton.setEnabled(false);
            String title = titleInput.getText().toString();
            String userId = SessionManager.getInstance().getUserInfo().getUserId();
            String startTime = String.valueOf(startTimeMillis);
            String password = null;
            String price = null;
            // Only the field that matches the type is filled; the other stays null, and a public
            // course sends neither.
            switch (courseType) {
                case "0":
                    password = null;
                    price = null;
                    break;
                case "1":
                    password = passwordInput.getText().toString();
                    price = null;
                    break;
                case "2":
                    password = null;
                    price = priceInput.getText().toString();
                    break;
            }
            ConfigUtils.getApiService().releaseCourse(
                    userId, title, startTime, courseType, price, password, null)
                    .a(ConfigUtils.getSchedulerProvider().applySchedulers())
                    .a(new ReleaseCourseCallback(this));
        } else {
            showToast("请选择正确的开始时间");
        }

    }

    private void showCourseDataDialog() {
        // Lazy creation keeps a single dialog and attaches its listener only once.
        if (null == courseDataDialog) {
            courseDataDialog = new TimeDialog(this);
            courseDataDialog.setOnTimeSelectedListener(new CourseDataDialogCallback(this));

        }
    }

    /**
     * <p>
     * 描述: 根据课程类型和输入内容更新发布按钮状态
     */
    final void updateReleaseButtonState() {
        //公开课的判断
        if ("0".equals(courseType) && titleInput.getText().toString().trim().length() > 0) {
            releaseButton.setEnabled(true);
        } else {
            // For types "1" and "2" this first disables the button, and the blocks below then set
            // its final state.
            releaseButton.setEnabled(false);
        }
        //加密课程的判断
        if ("1".equals(courseType)) {
            // The password must be exactly four characters after trimming, and the title must not
            // be blank; e.g. "12345" leaves the button disabled.
            if (passwordInput.getText().toString().trim().length() == 4 && titleInput.getText().toString().trim().length() > 0)
                releaseButton.setEnabled(true);
            else
                releaseButton.setEnabled(false);
        }
        //付费课程的判断
        if ("2".equals(courseType)) {
            if (priceInput.getText().toString().trim().length() > 0 && titleInput.getText().toString().trim().length() > 0) {
                try {
                    // Integer.valueOf throws for non-digit text or values beyond int range, and
                    // the catch turns that into a disabled button. Accepted prices run from 1 to
                    // 99999, so "0" and "100000" are both refused.
                    int price = Integer.valueOf(priceInput.getText().toString().trim());
                    if (price > 0 && price < 100000) {
                        releaseButton.setEnabled(true);
                    } else {
                        releaseButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    releaseButton.setEnabled(false);
                    e.printStackTrace();
                }
            } else {
                releaseButton.setEnabled(false);
            }
        }
    }


}
