/*
 * Hosts the course tabs: a home tab followed by one tab per category, each a
 * CourseClassifyFragment in a ViewPager with a sliding tab strip. initData asks the presenter for
 * categories, and initListeners, a CourseClassifyView callback, rebuilds the fragment list and the
 * pager adapter. An EventBus subscription reloads the categories when the network comes back. It
 * also refreshes the tab whose category id arrives with a COURSE_LIST_UPDATE event. The narrow
 * container beside the tabs opens search.
 */
package com.dralevo.live.ui.users.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralevo.live.BaseFragment;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.ui.home.search.MainSearchActivity;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.PageStatusManager;
import com.dralevo.live.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCourseFragment extends BaseFragment implements View.OnClickListener, CourseClassifyContract.CourseClassifyView {

    private PagerSlidingTabStrip tabStrip;
    private View container;
    private ViewPager viewPager;
    private PageStatusManager stateLayout;
    private CourseClassifyContract.CourseClassifyPresenter presenter;

    /**
     * Titles of the fixed tabs shown before the category tabs; it holds only the home title.
     */
    private String[] titles;
    private List<BaseFragment> fragments;
    /**
     * Incremented on each rebuild and mixed into getItemId, so the pager treats each rebuild's
     * fragments as new items.
     */
    private long pageGeneration;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_course;
    }

    @Override
    protected com.dralevo.live.mvp.BasePresenter2 createLifecycle() {
        presenter = new CourseClassifyPresenterImpl(this,
                ServiceProvider.getGroupApi(),
                ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        container = findView(R.id.fl_container);
        tabStrip = (PagerSlidingTabStrip) findView(R.id.psts);
        viewPager = (ViewPager) findView(R.id.viewPager);
        FrameLayout layout = (FrameLayout) findView(R.id.fl_fragment_container);
        stateLayout = new PageStatusManager.Builder(layout).build();
    }

    @Override
    protected void initData() {
        titles = new String[]{getString(R.string.home_page)};
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The tabs and the search container are each one sixth of the screen width, and the strip
        // scrolls the selected tab to two sixths in; on a 1080 px screen that is 180 px and 360
        // px.
        tabStrip.setTabLayoutWidth(dm.widthPixels / 6);
        tabStrip.setScrollOffset(dm.widthPixels * 2 / 6);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = dm.widthPixels / 6;
        container.setLayoutParams(layoutParams);

        fragments = new ArrayList<>();
        stateLayout.showState(PageStatusManager.PageState.LOADING);
        presenter.loadClassifies();
    }

    @Override
    protected void initEvents() {
        container.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // Each time categories arrive, the tabs are rebuilt from scratch and the previous tab
        // fragments are dropped.
        stateLayout.showState(PageStatusManager.PageState.SUCCESS);
        fragments.clear();
        pageGeneration++;
        for (int i = 0; i < titles.length; i++) {
            if (i == 0) {
                //添加主页的Fragment
                BaseFragment tab = new CourseClassifyFragment();
                // The home tab gets no course_id, so it loads with a null category id.
                tab.setArguments(new Bundle());
                fragments.add(tab);
            }
        }
        //添加各分类的Fragment
        for (int i = 0, size = presenter.getClassifies().size(); i < size; i++) {
            CourseClassifyEntity.CourseClassifyBean classifyBean = presenter.getClassifies().get(i);
            // Null entries get no tab.
            if (classifyBean != null) {
                BaseFragment tab = new CourseClassifyFragment();
                Bundle bundle = new Bundle();
                bundle.putString("course_id", classifyBean.classify_id);
                tab.setArguments(bundle);
                fragments.add(tab);
            }
        }

        // A new adapter is set on each rebuild so that the strip and the pager pick up the new tab
        // count.
        CourseTabAdapter adapter = new CourseTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    private class CourseTabAdapter extends android.support.v4.app.FragmentPagerAdapter {

        CourseTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the fixed titles map to categories shifted by titles.length; with one
            // fixed title, position 3 shows the name of category 2.
            if (position < titles.length) {
                return titles[position];
            } else {
                return presenter.getClassifies().get(position - titles.length).classify_name;
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags each fragment with this id and reuses any fragment that
            // already holds the tag. Putting the generation in the high 32 bits gives every
            // rebuild fresh ids; generation 2, position 1 gives 8589934593.
            return (pageGeneration << 32) + position;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 分类只有一个时重新加载分类列表
     *
     * @return true:作为当前加载的Fragment采取刷新操作
     */
    public boolean reloadIfSingleCourse() {
        // When exactly one category exists, asks for the categories again and returns false, so
        // the calling tab does not reload itself; for any other count it returns true.
        boolean ret = true;
        if (presenter.getClassifies().size() == 1) {
            presenter.loadClassifies();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering in onCreate and unregistering in onDestroy keeps events arriving for the
        // fragment's whole lifetime.
        super.onCreate(savedInstanceState);
        //注册事件接收总线
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销事件接收总线
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity emb) {
        if ("network_change".equals(emb.key)) {
            // When the network comes back, the categories are reloaded, which rebuilds every tab.
            if (NetworkUtil.isNetworkAvailable() && presenter != null)
                presenter.loadClassifies();
        } else if ("COURSE_LIST_UPDATE".equals(emb.key)) {
            if (fragments.size() > 0 && emb.value != null) {
                for (BaseFragment tempFragment : fragments) {
                    // The home tab holds no course_id, so getString returns null and that tab
                    // never matches.
                    if (emb.value.equals(tempFragment.getArguments().getString("course_id"))) {
                        CourseClassifyFragment classifyFragment = (CourseClassifyFragment) tempFragment;
                        // Goes through the tab's onRefresh, so the single-category rule in
                        // reloadIfSingleCourse applies here too.
                        classifyFragment.onRefresh();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the container beside the tabs opens the search screen.
        startActivity(new Intent(getContext(), MainSearchActivity.class));
    }
}
