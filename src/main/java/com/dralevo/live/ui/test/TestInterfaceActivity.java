/*
 * Debug screen that lists thirty placeholder entries in a vertical RecyclerView through a
 * TestAdapter. createPresenter builds a TestPresenter from the shared scheduler provider and API
 * service and keeps it in a field. initData then hands that presenter to the adapter together with
 * the list, and adds an item decoration and an animator.
 */
package com.dralevo.live.ui.test;

import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.util.ConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestInterfaceActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, TestContract.TestView {

    private RecyclerView recyclerView;

    private TestAdapter listAdapter;

    private TestPresenter presenter;

    List<TestEntity.TestItem> courseList;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_test_interface;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Stored as well as returned, because initData passes this same instance to the adapter.
        presenter = new TestPresenter(this, ConfigUtils.getSchedulerProvider(), ConfigUtils.getApiService());
        return presenter;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        courseList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            courseList.add(new TestEntity.TestItem("讲师端调试接口-" + i));
        }

        listAdapter = new TestAdapter(this, courseList, presenter);
        // d_1dp converted to pixels is the gap each item gets on one side.
        int offset = getResources().getDimensionPixelSize(R.dimen.d_1dp);
        recyclerView.addItemDecoration(new SpacingItemDecoration(offset));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 添加RecyclerView的Item项之间的间距，有的添加在左侧，有的添加在右侧
     * 控制间距
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Alternates the gap by adapter position: even positions get it on the right and odd
            // ones on the left; e.g. with a 3px spacing, item 0 gets right=3 and item 1 gets
            // left=3. A position of -1 (NO_POSITION) gives a remainder of -1 in Java, so it takes
            // the left branch.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition % 2 == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }

            // Vertical offsets are forced to zero, so items sit flush top to bottom.
            outRect.bottom = 0;
            outRect.top = 0;
        }
    }

}
