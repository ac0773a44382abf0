/*
 * Lets a lecturer create a series from a title, an update plan count, a free or paid type with a
 * price, and an on/off shelf switch. Each edit and each type change runs updateSubmitState, which
 * parses the plan into updatePlan and enables submit only when the current type's fields are
 * valid. Submitting disables the button and sends the fields to the live API. On a success that
 * returns a series id, it opens the series detail screen with a locally built entity, posts an
 * event and finishes. A failed reply shows its message as a toast.
 */
package com.dralevo.live.ui.releaseseries;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.SwitchButton;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReleaseSeriesActivity extends BaseActivity implements View.OnClickListener {

    private View viewRoot;
    private View llContainer;
    private View rlSeriesData;
    private View llPriceCourse;
    private TextView tvPriceCourse;
    private TextView tvPublicCourse;
    private TextView tvSubmit;
    private TextView tvTip;
    private EditText etTitle;
    private EditText etCoursePrice;
    private EditText etUpdatePlan;
    private TextView tvUpdatePlanHint;
    private SwitchButton shelfSwitch;

    /**
     * The parsed plan count, kept current by updateSubmitState; 0 means the input is empty or
     * unparsable.
     */
    private int updatePlan;
    /**
     * Alias of this activity, set in initData and used as the launch context inside the submit
     * observer.
     */
    ReleaseSeriesActivity activity;

    // 0 普通课程   1 收费课程
    private String seriesType = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_release_series;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        viewRoot = findView(R.id.view_root);
        llContainer = findView(R.id.ll_container);
        rlSeriesData = findView(R.id.rl_series_data);
        llPriceCourse = findView(R.id.ll_price_course);
        tvPriceCourse = findView(R.id.tv_price_course);
        tvPublicCourse = findView(R.id.tv_public_course);
        tvSubmit = findView(R.id.tv_submit);
        tvTip = findView(R.id.tv_tip);
        etTitle = findView(R.id.et_title);
        etCoursePrice = findView(R.id.et_course_price);
        etUpdatePlan = findView(R.id.et_update_plan);
        tvUpdatePlanHint = findView(R.id.tv_update_plan_hint);
        shelfSwitch = findView(R.id.sbtn_shangjia);
    }

    @Override
    protected void initData() {
        activity = this;
        // Submit starts disabled because the title and plan are empty; only updateSubmitState
        // enables it.
        tvSubmit.setEnabled(false);
        shelfSwitch.setOpened(true);
    }

    @Override
    protected void initListener() {
        rlSeriesData.setOnClickListener(this);
        tvPriceCourse.setOnClickListener(this);
        tvPublicCourse.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        viewRoot.setOnClickListener(this);
        llContainer.setOnClickListener(this);
        // All three fields share one watcher, so any edit rechecks the whole form, and the plan
        // hint shows only while the plan field is empty.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
                if (etUpdatePlan.getText().length() > 0) {
                    tvUpdatePlanHint.setVisibility(View.INVISIBLE);
                } else {
                    tvUpdatePlanHint.setVisibility(View.VISIBLE);
                }
            }
        };
        etTitle.addTextChangedListener(textWatcher);
        etCoursePrice.addTextChangedListener(textWatcher);
        etUpdatePlan.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_root:
            case R.id.ll_container:
                KeyboardUtil.hideSoftInputForActivity(this);
                break;
            case R.id.tv_public_course:
                seriesType = "0";
                // The form is rechecked with the new type, because free and paid series have
                // different requirements.
                updateSubmitState();
                // The chosen type's button is disabled and the other is enabled, so the disabled
                // button marks the current choice.
                tvPriceCourse.setEnabled(true);
                tvPublicCourse.setEnabled(false);
                tvTip.setText(R.string.release_course_tip);
                KeyboardUtil.hideSoftInputForActivity(this);
                llPriceCourse.setVisibility(View.GONE);
                break;
            case R.id.tv_price_course:
                seriesType = "1";
                updateSubmitState();
                tvPriceCourse.setEnabled(false);
                tvPublicCourse.setEnabled(true);
                tvTip.setText(R.string.price_course_tip);
                llPriceCourse.setVisibility(View.VISIBLE);
                // Focuses the price field and raises the keyboard, since a paid series needs a
                // price before submit can be enabled.
                KeyboardUtil.showSoftInput2(etCoursePrice, this);
                break;
            case R.id.tv_submit:
                submitSeries();
                break;
            default:
                break;
        }
    }

    private void submitSeries() {
        // Disabled to block double submits; the onComplete and onError overrides below enable it
        // again.
        tvSubmit.setEnabled(false);
        String title = etTitle.getText().toString();

        // The shelf switch on maps to "1" and off maps to "2"; initData turns it on, so the
        // default is "1".
        String updown = shelfSwitch.isOpened() ? "1" : "2";
        // Stays null for a free series, so no price is sent and series_price is left unset.
        String price = null;
        switch (seriesType) {
            case "0":
                break;
            case "1":
                price = etCoursePrice.getText().toString();
                break;
        }

        // 构建数据对象.
        final SeriesDetailInfo seriesMore = new SeriesDetailInfo();
        seriesMore.series_id = "0000d55389689ea24498a2a4acd54a11701e";
        seriesMore.series_title = title;
        seriesMore.series_status = "0";
        seriesMore.course_num = 0;
        seriesMore.series_student_num = 0;
        seriesMore.series_type = seriesType;
        seriesMore.update_plan = updatePlan;
        seriesMore.updown = updown;
        if (price != null) {
            // Submit is enabled for a paid series only when the price parses as an integer from 1
            // to 99999, and every edit rechecks this, so the text reaching this line has passed
            // that check.
            seriesMore.series_price = Float.parseFloat(price);
        }

        // The entity passed to the detail screen marks the current user as lecturer, joined and
        // bought; its series_info is the object whose id the reply overwrites.
        final SeriesDetailEntity detailEntity = new SeriesDetailEntity();
        detailEntity.is_lecturer = true;
        detailEntity.is_join = true;
        detailEntity.is_bought = true;
        detailEntity.series_info = seriesMore;

        showProgress(getString(R.string.wait_moment), false);
        // The plan is sent as its decimal string, and the price is sent as null for a free series.
        ServiceProvider.getLiveApi().updateCourseInfo(title, Integer.toString(updatePlan), seriesType, price, updown)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).subscribe(new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                handleResult((BaseEntity) o);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                tvSubmit.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                tvSubmit.setEnabled(true);
            }

            // Called from onNext with the cast reply; the progress dialog is dismissed before any
            // branch runs.
            public void handleResult(BaseEntity<Map<String, String>> stringBaseEntity) {
                super.onNext(stringBaseEntity);
                dismissProgress();
                if (stringBaseEntity.isSuccess()) {
                    if (stringBaseEntity.res_data != null) {
                        Map<String, String> map = stringBaseEntity.res_data;
                        if (map.containsKey("series_id")) {
                            String series_id = map.get("series_id");
                            if (!TextUtils.isEmpty(series_id)) {
                                // The trimmed returned id replaces the preset id in seriesMore,
                                // which detailEntity already references, so the detail screen
                                // receives the new id.
                                seriesMore.series_id = series_id.trim();
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ActivityLauncher.startSeriesDetail(activity, detailEntity);
                                EventBus.getDefault().post(new EventEntity("event_create_subcourse", null));
                            }
                        }
                    }
                    // Finishes on any successful reply, even when no series id comes back and no
                    // detail screen opens.
                    finish();
                } else {
                    ReleaseSeriesActivity.this.showToast(stringBaseEntity.msg);
                }
            }
        });
    }

    /**
     * Recomputes the submit state for the current type. A free series needs a non-blank title and
     * a plan above 1. A paid series also needs a price that parses as an int with 0 < price <
     * 100000. For example, a plan of "1" keeps submit disabled, and a plan of "2" with a title
     * enables it for a free series. A price of "9.9" disables it, because Integer.valueOf rejects
     * decimals.
     */
    private void updateSubmitState() {
        try {
            // Also keeps updatePlan current, because submitSeries sends it without parsing again.
            updatePlan = Integer.parseInt(etUpdatePlan.getText().toString().trim());
        } catch (Exception e) {
            // empty or invalid input counts as no plan
            updatePlan = 0;
        }
        if ("0".equals(seriesType)) {
            if (etTitle.getText().toString().trim().length() > 0 && updatePlan > 1) {
                tvSubmit.setEnabled(true);
            } else {
                tvSubmit.setEnabled(false);
            }
        }
        if ("1".equals(seriesType)) {
            if (etCoursePrice.getText().toString().trim().length() > 0
                    && etTitle.getText().toString().trim().length() > 0 && updatePlan > 1) {
                int price = 0;
                try {
                    String priceS = etCoursePrice.getText().toString().trim();
                    price = Integer.valueOf(priceS);
                    if (price > 0 && price < 100000) {
                        tvSubmit.setEnabled(true);
                    } else {
                        tvSubmit.setEnabled(false);
                    }
                } catch (Exception e) {
                    // Non-integer text such as "12.5", or a value beyond int range, lands here and
                    // keeps submit disabled.
                    tvSubmit.setEnabled(false);
                    e.printStackTrace();
                }
            } else {
                tvSubmit.setEnabled(false);
            }
        }
    }
}
