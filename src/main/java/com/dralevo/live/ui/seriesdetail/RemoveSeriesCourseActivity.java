/*
 * Screen that takes a course out of a series. It reads the course, series and listing state from
 * the launch intent and asks the presenter for the category list. The user picks exactly one
 * category in a grid, chooses public, private or paid access (entering a password or price as
 * needed) and sets the listing switch. The confirm button then submits all of this through the
 * presenter. The presenter owns the category list: the adapter reads it, and the click handler
 * changes it in place. The page shows a loading state until the presenter calls showList,
 * showEmpty or showError.
 */
package com.dralevo.live.ui.seriesdetail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.SwitchButton;
import com.dralevo.live.view.ToolBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class RemoveSeriesCourseActivity extends BaseActivity implements View.OnClickListener, SeriesCourseContract.CourseListView {


    private View rootView;
    private ToolBarView toolBar;
    private LinearLayout contentLayout;
    private View privateCourseLayout;
    private View priceCourseLayout;
    private TextView privateCourseView;
    private TextView priceCourseView;
    private TextView publicCourseView;
    private TextView tipView;
    private EditText coursePswEdit;
    private EditText coursePriceEdit;
    private TextView contactUsView;

    TextView sureButton;

    /**
     * Defaults to public, so confirming without tapping a type button sends "0" with neither
     * password nor price.
     */
    private String courseType = "0";  //课程类型 0:公开课 1:私密课 2:收费课程

    private RecyclerView recyclerView;
    private SwitchButton shangjiaSwitch;
    String courseId;
    /**
     * Only "1" makes the listing switch start opened; any other value, including a missing extra,
     * starts it closed.
     */
    String updown;
    String seriesId;
    /**
     * Stays unset until a category cell is tapped; validateInput refuses to submit while it is
     * empty.
     */
    private String classifyId;
    SeriesCoursePresenter presenter;
    ClassifyAdapter adapter;
    private PageStatusManager statusLayout;

    /**
     * The extra keys written here must match the ones read back in createPresenter.
     */
    public static void start(Context context, String courseId, String seriesId, String updown) {
        Intent intent = new Intent(context, RemoveSeriesCourseActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("series_id", seriesId);
        intent.putExtra("updown", updown);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_series_remove_course;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // The extras are read here, where the presenter is built, because initData and the adapter
        // both use the presenter and these ids.
        Intent intent = getIntent();
        seriesId = intent.getStringExtra("series_id");
        courseId = intent.getStringExtra("course_id");
        updown = intent.getStringExtra("updown");
        presenter = new SeriesCoursePresenter(this, ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        rootView = findView(R.id.view_root);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        privateCourseLayout = findView(R.id.ll_private_course);
        priceCourseLayout = findView(R.id.ll_price_course);
        privateCourseView = (TextView) findView(R.id.tv_private_course);
        priceCourseView = (TextView) findView(R.id.tv_price_course);
        publicCourseView = (TextView) findView(R.id.tv_public_course);
        tipView = (TextView) findView(R.id.tv_tip);
        coursePswEdit = (EditText) findView(R.id.et_course_psw);
        coursePriceEdit = (EditText) findView(R.id.et_course_price);
        // The confirm action is the toolbar's right title button, which is why onClick matches it
        // by R.id.btnTitleRight.
        sureButton = toolBar.btnTitleRight;
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText(getString(R.string.sure));
        contactUsView = (TextView) findView(R.id.tv_contact_us);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        shangjiaSwitch = (SwitchButton) findView(R.id.sbtn_shangjia);
        FrameLayout statusLayout1 = (FrameLayout) findView(R.id.fl_container);
        // The form stays hidden until showList reveals it, so the user cannot act before
        // categories arrive.
        contentLayout.setVisibility(View.GONE);
        statusLayout = new PageStatusManager.Builder(statusLayout1).build();
    }

    @Override
    protected void initData() {
        // Categories are laid out four to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ClassifyAdapter();
        recyclerView.setAdapter(adapter);
        // The loading state covers the page until one of the three view callbacks replaces it.
        statusLayout.showState(PageStatusManager.PageState.LOADING);
        presenter.loadClassify();
        shangjiaSwitch.setOpened("1".equals(updown));
    }

    @Override
    protected void initListener() {
        privateCourseView.setOnClickListener(this);
        priceCourseView.setOnClickListener(this);
        publicCourseView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        // Taps on the blank root or content area fall through to onClick, which only dismisses the
        // keyboard.
        rootView.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each type button disables itself and enables the other two, so the disabled button
            // marks the current choice.
            case R.id.tv_public_course:
                courseType = "0";
                privateCourseView.setEnabled(true);
                priceCourseView.setEnabled(true);
                publicCourseView.setEnabled(false);
                tipView.setText(R.string.public_course_confirm_tip);
                // Public access has no input field, so the keyboard is dismissed; private and paid
                // instead show their field and focus its keyboard.
                KeyboardUtil.hideSoftInputForActivity(this);
                privateCourseLayout.setVisibility(View.GONE);
                priceCourseLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_private_course:
                courseType = "1";
                privateCourseView.setEnabled(false);
                priceCourseView.setEnabled(true);
                publicCourseView.setEnabled(true);
                tipView.setText(R.string.private_course_confirm_tip);
                privateCourseLayout.setVisibility(View.VISIBLE);
                priceCourseLayout.setVisibility(View.GONE);
                KeyboardUtil.showSoftInput2(coursePswEdit, this);
                break;
            case R.id.tv_price_course:
                courseType = "2";
                privateCourseView.setEnabled(true);
                priceCourseView.setEnabled(false);
                publicCourseView.setEnabled(true);
                tipView.setText(R.string.price_course_confirm_tip);
                privateCourseLayout.setVisibility(View.GONE);
                priceCourseLayout.setVisibility(View.VISIBLE);
                KeyboardUtil.showSoftInput2(coursePriceEdit, this);
                break;
            case R.id.btnTitleRight:
                if (validateInput()) {
                    // Only the field that matches the chosen type is read; the other value stays
                    // null in the request.
                    String courseChargePrice = null;
                    String coursePassword = null;
                    switch (courseType) {
                        case "0":
                            break;
                        case "1":
                            coursePassword = coursePswEdit.getText().toString();
                            break;
                        case "2":
                            courseChargePrice = coursePriceEdit.getText().toString();
                            break;
                    }
                    if (NetworkUtil.isNetworkAvailable()) {
                        showProgressMessage(getString(R.string.wait_moment));
                        // An opened switch is sent as "1" and a closed one as "2".
                        String shangjia = shangjiaSwitch.isOpened() ? "1" : "2";
                        presenter.deleteCourse(courseId, courseType, courseChargePrice, coursePassword, shangjia, classifyId);
                    } else showToast(getString(R.string.network_error));
                }
                break;
            case R.id.tv_contact_us:
                ActivityLauncher.startWeb(this, CommonDataManager.getInstance().getCommonData(CommonDataManager.CommonDataKey.commonPageFeedback), null);
                break;
            case R.id.ll_content:
            case R.id.view_root:
                KeyboardUtil.hideSoftInputForActivity(this);
                break;
            // Every category cell shares this listener; its tag holds the classify_id that
            // onBindViewHolder stored.
            case R.id.tv_classify: {
                classifyId = (String) v.getTag();
                List<CourseClassifyEntity.CourseClassifyBean> classifyEntityList = presenter.getClassifyList();
                for (CourseClassifyEntity.CourseClassifyBean c : classifyEntityList) {
                    // Marks the tapped category with "2" and all others with "1". For example,
                    // tapping id "7" sets that bean to "2" and resets a previously chosen one to
                    // "1"; the rebind then highlights only the matching cell.
                    c.is_use = classifyId.equals(c.classify_id) ? "2" : "1";
                }
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @SuppressWarnings("all")
    private boolean validateInput() {
        boolean bl = false;
        if (TextUtils.isEmpty(classifyId)) {
            showToast(getString(R.string.choose_classify));
            bl = false;
        } else if ("0".equals(courseType)) {
            bl = true;
        } else if ("1".equals(courseType)) {
            // The trimmed password must be exactly four characters; "123" or "12345" fail.
            bl = coursePswEdit.getText().toString().trim().length() == 4;
            if (!bl) showToast(getString(R.string.input_correct_pwd));
        } else if ("2".equals(courseType)) {
            boolean bl2 = false;
            if (coursePriceEdit.getText().toString().trim().length() > 0) {
                try {
                    // The price must parse as a whole number from 1 to 99999. "0" and "100000"
                    // fail the range check. "12.5", letters or an out-of-range int throw, the
                    // exception is caught, and the result stays false.
                    int priceInt = Integer.valueOf(coursePriceEdit.getText().toString().trim());
                    if (priceInt > 0 && priceInt < 100000) {
                        bl2 = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bl = bl2;
            if (!bl) showToast(getString(R.string.input_correct_price));
        }
        return bl;
    }

    @Override
    public void showList() {
        statusLayout.showState(PageStatusManager.PageState.SUCCESS);
        contentLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        // Hides the form, so an empty category list leaves nothing to submit.
        contentLayout.setVisibility(View.GONE);
        statusLayout.showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void showError(String errorDesc) {
        // The error text from the presenter is shown in the status layout's error state instead of
        // the form.
        contentLayout.setVisibility(View.GONE);
        statusLayout.setErrorDesc(errorDesc).showState(PageStatusManager.PageState.ERROR);
    }

    /**
     * Keeps no list of its own. Each count and bind reads the presenter's list, so edits made to
     * that list appear after notifyDataSetChanged.
     */
    private class ClassifyAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_classify_choose, parent, false);
            return ViewHolder.createViewHolder(RemoveSeriesCourseActivity.this, v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Looks the bean up by adapter position in the presenter's list, which must keep the
            // same order between notify calls.
            CourseClassifyEntity.CourseClassifyBean item = presenter.getClassifyList().get(position);
            TextView tv = holder.getView(R.id.tv_classify);
            tv.setText(item.classify_name);
            tv.setTag(item.classify_id);
            // The tag and listener set here let the activity's onClick tell which category was
            // tapped.
            tv.setOnClickListener(RemoveSeriesCourseActivity.this);
            // The selected state comes from is_use, which the tv_classify click branch rewrites
            // before each refresh.
            tv.setSelected("2".equals(item.is_use));
        }

        @Override
        public int getItemCount() {
            return presenter.getClassifyList().size();
        }

    }

}
