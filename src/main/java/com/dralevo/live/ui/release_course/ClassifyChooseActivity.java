/*
 * Lets the user pick one course category from a four-column grid before releasing a course or a
 * series. The presenter loads the categories and holds their list, and the inner adapter reads
 * that list directly. Tapping a category rewrites each bean's is_use flag so that only the chosen
 * one is drawn as selected. The next-step button stays disabled until the first pick. It then
 * opens the series release screen in series mode, or the course release screen with the chosen
 * category id, and closes this screen. The grid container is made visible on success and hidden on
 * empty or error.
 */
package com.dralevo.live.ui.release_course;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.ToolBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 课程选择分类界面
 */

public class ClassifyChooseActivity extends BaseActivity implements View.OnClickListener, ClassifyContract.View2 {

    private PageStatusManager stateLayout;
    private RecyclerView recyclerView;

    private LinearLayout containerLayout;

    private RecyclerView classifyRecycler;
    private LinearLayout usuallyChooseLayout;

    private TextView contactUsView;
    private TextView nextStepView;

    /**
     * Set from the is_series intent extra; only the exact string "1" turns series mode on.
     */
    boolean isSeries;

    private ToolBarView toolBar;

    private ClassifyChooseActivity.ClassifyAdapter classifyAdapter;

    private ClassifyContract.Presenter presenter;

    /**
     * Holds the tag of the last tapped category and stays null until the first tap, which is why
     * the next-step button starts disabled.
     */
    private String selectedClassifyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_classify;
    }

    @Override
    protected BasePresenter2 createPresenter() {

        presenter = new CourseClassifyImpl(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {

        FrameLayout frameLayout = (FrameLayout) findView(R.id.fl_container);
        stateLayout = new PageStatusManager.Builder(frameLayout).build();
        toolBar = (ToolBarView) findView(R.id.toolbar);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        containerLayout = (LinearLayout) findView(R.id.ll_container);
        classifyRecycler = (RecyclerView) findView(R.id.recycler_view_chat);
        usuallyChooseLayout = (LinearLayout) findView(R.id.ll_usually_choose);
        contactUsView = (TextView) findView(R.id.tv_contact_us);
        nextStepView = (TextView) findView(R.id.tv_next_step);
        nextStepView.setEnabled(false);
    }

    @Override
    protected void initData() {

        isSeries = "1".equals(getIntent().getStringExtra("is_series"));
        if (isSeries) {
            toolBar.setCenterText(getString(R.string.choose_series_classify));
        } else {
            toolBar.setCenterText(getString(R.string.choose_course_classify));
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        classifyRecycler.setLayoutManager(new GridLayoutManager(this, 4));

        classifyAdapter = new ClassifyAdapter();
        classifyRecycler.setAdapter(classifyAdapter);
        stateLayout.showState(PageStatusManager.PageState.LOADING);
        presenter.loadData();
    }

    @Override
    protected void initListener() {

        contactUsView.setOnClickListener(this);
        nextStepView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_classify:

                nextStepView.setEnabled(true);
                // The tag is the category id that bindItem stored on the view.
                selectedClassifyId = (String) view.getTag();
                for (CourseClassifyEntity.CourseClassifyBean classify : presenter.getClassifies()) {
                    // Every bean whose id matches gets "2" and all the others get "1", so the
                    // previous choice is cleared; bindItem turns "2" into the selected state.
                    classify.is_use = selectedClassifyId.equals(classify.classify_id) ? "2" : "1";
                }
                classifyAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_contact_us:

                // The feedback page address is read from the shared common data and passed to
                // startWeb with no title.
                String url = CommonDataManager.getInstance().getCommonData(CommonDataManager.CommonDataKey.commonPageFeedback);
                ActivityLauncher.startWeb(this, url, null);
                break;
            case R.id.tv_next_step:
                // Series mode ignores the chosen category; only the course path forwards its id.
                if (isSeries) {
                    ActivityLauncher.startReleaseSeries(this);
                } else {
                    ActivityLauncher.startReleaseCourse(this, selectedClassifyId);
                }
                // Finishing here takes the chooser off the back stack, so Back from the release
                // screen does not return to it.
                finish();
                break;
        }
    }

    @Override
    public void showSuccess() {

        stateLayout.showState(PageStatusManager.PageState.SUCCESS);
        //接口成功返回之后显示
        containerLayout.setVisibility(View.VISIBLE);
        classifyAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {

        // Hiding the container on empty or error leaves only the status overlay visible.
        containerLayout.setVisibility(View.GONE);
        stateLayout.showState(PageStatusManager.PageState.EMPTY);
    }

    @Override
    public void showError(String msg) {

        containerLayout.setVisibility(View.GONE);
        stateLayout.setErrorDesc(msg).showState(PageStatusManager.PageState.ERROR);
    }

    /**
     * Holds no data of its own: the count and the items come from the presenter's list on every
     * call. It stays in step only if notifyDataSetChanged follows each change to that list.
     */
    private class ClassifyAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindItem((ViewHolder) holder, position);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {

            View itemView = getLayoutInflater().inflate(R.layout.item_classify_choose, parent, false);
            return ViewHolder.createViewHolder(ClassifyChooseActivity.this, itemView);
        }

        public void bindItem(ViewHolder holder, int position) {

            CourseClassifyEntity.CourseClassifyBean item = presenter.getClassifies().get(position);
            TextView tvClassify = holder.getView(R.id.tv_classify);
            tvClassify.setText(item.classify_name);
            tvClassify.setTag(item.classify_id);
            // Clicks on every category go to the activity's onClick under the tv_classify id.
            tvClassify.setOnClickListener(ClassifyChooseActivity.this);
            tvClassify.setSelected("2".equals(item.is_use));
        }

        @Override
        public int getItemCount() {

            return presenter.getClassifies().size();
        }
    }
}
