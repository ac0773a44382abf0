/*
 * Collects a course title, start time and course type, then saves the new course and opens its
 * detail screen. Three type tabs set courseType and show the matching input row. Every tab change
 * or text edit runs updateSubmitState, which enables the release button only when that type's
 * inputs are valid. A series can come in through the intent or be picked in SelectSeriesActivity,
 * and while one is set the password and priced tabs are refused. Submitting checks the start time
 * against server time and sends the fields. On success it posts a list-update event and finishes.
 */
package com.dralevo.live.ui.release_course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.dialog.DateTimePickerDialog;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.ui.series_select.SelectSeriesActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.SwitchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReleaseCourseActivity extends BaseActivity implements View.OnClickListener {

    private View releaseContainer;
    private View containerLayout;
    private TextView privateCourseText;
    private TextView priceCourseText;
    private TextView publicCourseText;
    private View privateCourseLayout;
    private View priceCourseLayout;
    private TextView releaseButton;
    private TextView tipText;
    private View seriesLayout;
    private TextView seriesNameText;
    private EditText titleEdit;
    private EditText passwordEdit;
    private EditText priceEdit;
    private TextView startTimeText;
    private View courseDataView;
    private View seriesSelectView;
    private SwitchButton releaseSwitch;
    private DateTimePickerDialog timePicker;

    private SimpleDateFormat dateFormat;
    /**
     * Course type code sent with the request: "0" public (the default), "1" private with a
     * password, "2" priced.
     */
    private String courseType = "0";

    /**
     * Start time in epoch milliseconds; it is sent as a decimal string and must be later than the
     * server time before submitting.
     */
    private long startTime;

    private SeriesBean selectedSeries;

    /**
     * Comes from the SHARE_ID extra and may be null; it goes with the save request and with the
     * COURSE_LIST_UPDATE event.
     */
    private String shareId;

    /**
     * Mirrors the switch and is sent as "1" when on and "2" when off.
     */
    private boolean isOpened = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release_course;
    }

    @Override
    protected BasePresenter2 createPresenter() {

        // No presenter; this screen calls the live API itself in submitCourse.
        return null;
    }

    @Override
    protected void initView() {

        courseDataView = findView(R.id.rl_course_data);
        privateCourseLayout = findView(R.id.ll_private_course);
        priceCourseLayout = findView(R.id.ll_price_course);
        releaseContainer = findView(R.id.ll_release_course_container);
        seriesLayout = findView(R.id.ll_series);
        containerLayout = findView(R.id.ll_container);
        seriesSelectView = findView(R.id.rl_release_course_series);
        seriesNameText = (TextView) findView(R.id.tv_release_course_series);
        privateCourseText = (TextView) findView(R.id.tv_private_course);
        priceCourseText = (TextView) findView(R.id.tv_price_course);
        publicCourseText = (TextView) findView(R.id.tv_public_course);
        startTimeText = (TextView) findView(R.id.tv_start_time);
        releaseSwitch = (SwitchButton) findView(R.id.switch_release_course);
        releaseButton = (TextView) findView(R.id.tv_release_course);
        tipText = (TextView) findView(R.id.tv_tip);
        titleEdit = (EditText) findView(R.id.et_title);
        passwordEdit = (EditText) findView(R.id.et_course_psw);
        priceEdit = (EditText) findView(R.id.et_course_price);
    }

    @Override
    protected void initData() {

        shareId = getIntent().getStringExtra("SHARE_ID");
        dateFormat = new SimpleDateFormat(getString(R.string.year_time_format), Locale.getDefault());
        // Adds 20 minutes to server time and rounds down to a 10-minute boundary of epoch time, so
        // the default is more than 10 and at most 20 minutes ahead; for example 12:03 becomes
        // 12:23 and then 12:20.
        startTime = 600000 * ((TimeUtils.currentServerTime() + 20 * 60 * 1000) / (10 * 60 * 1000));
        String time = dateFormat.format(new Date(startTime));
        startTimeText.setText(time);
        // The series_id extra carries a whole SeriesBean; when it is present, the release
        // container is hidden and the button reads as creating a course.
        selectedSeries = (SeriesBean) getIntent().getSerializableExtra("series_id");
        if (selectedSeries == null) {
            releaseButton.setText(R.string.release_course);
            releaseContainer.setVisibility(View.VISIBLE);
        } else {

            releaseContainer.setVisibility(View.GONE);
            releaseButton.setText(R.string.course_create);
        }
        // The switch starts in the state of isOpened, which defaults to on.
        releaseSwitch.setOpened(isOpened);
    }

    @Override
    protected void initListener() {

        containerLayout.setOnClickListener(this);
        courseDataView.setOnClickListener(this);
        seriesSelectView.setOnClickListener(this);
        privateCourseText.setOnClickListener(this);
        priceCourseText.setOnClickListener(this);
        publicCourseText.setOnClickListener(this);
        releaseButton.setOnClickListener(this);

        // One watcher serves all three inputs, so an edit to any of them rechecks the button.
        SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateSubmitState();
            }
        };
        titleEdit.addTextChangedListener(simpleTextWatcher);
        passwordEdit.addTextChangedListener(simpleTextWatcher);
        priceEdit.addTextChangedListener(simpleTextWatcher);
        releaseSwitch.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {

                isOpened = true;
            }

            @Override
            public void toggleToOff(View view) {

                isOpened = false;
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_container:
                KeyboardUtil.hideSoftInputForActivity(this);
                break;
            case R.id.rl_course_data:

                // showTimePicker builds the dialog only once; show must still be called on each
                // tap.
                showTimePicker();
                timePicker.show();
                break;
            case R.id.rl_release_course_series:
                // Request code 100 is the code onActivityResult checks; the current series id, or
                // null, is passed along.
                SelectSeriesActivity.startForSelection(this, 100, selectedSeries == null ? null : selectedSeries.series_id);
                break;
            case R.id.tv_public_course:
                courseType = "0";
                seriesLayout.setVisibility(View.VISIBLE);
                updateSubmitState();
                privateCourseText.setEnabled(true);
                priceCourseText.setEnabled(true);
                publicCourseText.setEnabled(false);
                tipText.setText(R.string.release_course_tip);
                KeyboardUtil.hideSoftInputForActivity(this);
                privateCourseLayout.setVisibility(View.GONE);
                priceCourseLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_price_course:

                // With a series selected, the priced and private tabs are refused with a toast and
                // the type stays as it was.
                if (selectedSeries == null) {
                    courseType = "2";
                    seriesLayout.setVisibility(View.GONE);
                    updateSubmitState();
                    privateCourseText.setEnabled(true);
                    priceCourseText.setEnabled(false);
                    publicCourseText.setEnabled(true);
                    tipText.setText(R.string.price_course_tip);
                    privateCourseLayout.setVisibility(View.GONE);
                    priceCourseLayout.setVisibility(View.VISIBLE);
                    KeyboardUtil.showSoftInput2(priceEdit, this);
                } else {
                    showToast(getString(R.string.public_course_to_series));
                }
                break;
            case R.id.tv_private_course:
                if (selectedSeries == null) {
                    courseType = "1";
                    seriesLayout.setVisibility(View.GONE);
                    updateSubmitState();
                    privateCourseText.setEnabled(false);
                    priceCourseText.setEnabled(true);
                    publicCourseText.setEnabled(true);
                    tipText.setText(R.string.private_course_tip);
                    privateCourseLayout.setVisibility(View.VISIBLE);
                    priceCourseLayout.setVisibility(View.GONE);
                    KeyboardUtil.showSoftInput2(passwordEdit, this);
                } else {
                    showToast(getString(R.string.public_course_to_series));
                }
                break;
            case R.id.tv_release_course:
                submitCourse();
                break;
        }
    }

    private void submitCourse() {

        // The start time must still be in the future by server time; a default or picked time that
        // has already passed asks the user to choose again.
        if (startTime > TimeUtils.currentServerTime()) {

            // The button is disabled for the whole request so repeated taps cannot submit twice;
            // onComplete or onError turns it back on.
            releaseButton.setEnabled(false);
            String title = titleEdit.getText().toString();
            String password = null;
            String fee = null;
            // Only the field for the chosen type is read; the other two are sent as null.
            switch (courseType) {
                case "0":
                    //do Nothing
                    break;
                case "1":
                    password = passwordEdit.getText().toString();
                    break;
                case "2":
                    fee = priceEdit.getText().toString();
                    break;
            }
            ServiceProvider.getLiveApi().saveCourseDetail(title, String.valueOf(startTime), courseType, fee, password,
                    null, shareId, selectedSeries == null ? null : selectedSeries.series_id,
                    isOpened ? "1" : "2")
                    .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                    .subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {

                        @Override
                        public void onNext(BaseEntity<Map<String, String>> entity) {

                            onSubmitResult(entity);
                        }

                        @Override
                        public void onComplete() {

                            super.onComplete();
                            releaseButton.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                            super.onError(throwable);
                            releaseButton.setEnabled(true);
                        }

                        public void onSubmitResult(BaseEntity<Map<String, String>> entity) {

                            super.onNext(entity);
                            if (entity.isSuccess()) {
                                // A series whose course_num equals update_plan - 1, for example 9
                                // with a plan of 10, shows the series-complete toast.
                                if (selectedSeries != null && selectedSeries.course_num == selectedSeries.update_plan - 1) {
                                    showToast(getString(R.string.series_update_complete));
                                }
                                // Posts COURSE_LIST_UPDATE with shareId for any subscriber, then
                                // closes this screen.
                                EventBus.getDefault().post(new EventEntity("COURSE_LIST_UPDATE", shareId));
                                finish();
                                if (entity.res_data != null) {
                                    Map<String, String> resData = entity.res_data;
                                    // The detail screen opens only when the response carries a
                                    // course_id, and it is given an empty status string.
                                    if (resData.containsKey("course_id")) {
                                        String courseId = resData.get("course_id");
                                        ActivityLauncher.startCourseDetail(ReleaseCourseActivity.this, courseId, "");
                                        EventBus.getDefault().post(new EventEntity("event_create_subcourse", null));
                                    }
                                }
                            } else {
                                showToast(entity.msg);
                            }
                        }
                    });
        } else {
            showToast(getString(R.string.choose_correct_time));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the series picker started with code 100 are handled; a cancelled pick
        // leaves the series unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            if (data != null && data.hasExtra("select_series")) {
                // A null series in the result clears the selection and restores the plain release
                // label.
                selectedSeries = (SeriesBean) data.getSerializableExtra("select_series");
                if (selectedSeries != null) {
                    seriesNameText.setText(selectedSeries.series_title);
                    releaseButton.setText(R.string.add_to_series);
                } else {
                    seriesNameText.setText("");
                    releaseButton.setText(R.string.release_course);
                }
            }
        }
    }

    private void showTimePicker() {

        // The dialog is created lazily once and reused, so the listener below is attached only one
        // time.
        if (timePicker == null) {
            timePicker = new DateTimePickerDialog(ReleaseCourseActivity.this);
            timePicker.setOnDateSelectedListener(new DateTimePickerDialog.OnDateSelectedListener() {

                @Override
                public void onDateSelected(int year, int month, int day, int hour, int minutes) {

                    try {
                        // The picked fields are joined with the localized year, month and day
                        // units so that dateFormat, built from year_time_format, can parse them
                        // into milliseconds.
                        String t = year + getString(R.string.Year) + month + getString(R.string.Month) +
                                day + getString(R.string.Day) + "  " + hour + ":" + minutes;
                        Date date = dateFormat.parse(t);
                        startTime = date.getTime();
                        String time = dateFormat.format(date);
                        startTimeText.setText(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private void updateSubmitState() {

        // This first check also disables the button for types "1" and "2"; the blocks below then
        // decide for those types.
        if ("0".equals(courseType) && titleEdit.getText().toString().trim().length() > 0) {
            releaseButton.setEnabled(true);
        } else {
            releaseButton.setEnabled(false);
        }

        if ("1".equals(courseType)) {
            // Private courses need a title and a password of exactly 4 characters after trimming.
            if (passwordEdit.getText().toString().trim().length() == 4 && titleEdit.getText().toString().trim().length() > 0) {
                releaseButton.setEnabled(true);
            } else {

                releaseButton.setEnabled(false);
            }
        }

        if ("2".equals(courseType)) {
            if (priceEdit.getText().toString().trim().length() > 0 && titleEdit.getText().toString().trim().length() > 0) {
                try {
                    // The price must parse as an int from 1 to 99999; "99999" enables the button,
                    // while "100000", "0" or "12a" disable it, the last one through the catch.
                    int price = Integer.valueOf(priceEdit.getText().toString().trim());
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
