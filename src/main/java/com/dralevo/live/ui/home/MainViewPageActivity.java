/*
 * Hosts the home screen, where a TabLayout follows a ViewPager of pages from MainPagerAdapter, and
 * a click asks the presenter to check for an update. Views are looked up in initViews, and
 * initData then uses them, so it depends on initViews having run first.
 */
package com.dralevo.live.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.ClientInfoEntity;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.ui.home.contract.MainPresenter;
import com.dralevo.live.ui.home.contract.MainView;
import com.dralevo.live.util.ConfigUtils;

public class MainViewPageActivity extends BaseActivity implements View.OnClickListener,
		MainView {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private MainPresenter presenter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main_view_page;
	}

	@Override
	protected BasePresenter createPresenter() {
		// Kept in a field so that onClick can reach the same presenter instance that the base
		// class receives.
		presenter = new MainPresenterImpl(this,ConfigUtils.getUserId(),ConfigUtils.getToken());
		return presenter;
	}

	@Override
	protected void initViews() {
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

	}

	@Override
	protected void initData() {
		// keep the selected tab in sync with the swiped page
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(adapter);
		// setupWithViewPager rebuilds the tabs from the adapter's pages, so the adapter must be
		// set before this call.
		tabLayout.setupWithViewPager(viewPager);
		// Runs after the tabs have been created by setupWithViewPager.
		adapter.bindTabLayout(tabLayout);
	}

	@Override
	protected void setupListeners() {

	}

	@Override
	public void showVersionInfo(ClientInfoEntity.VersionInfoEntity dataBean) {

	}

	@Override
	public void onClick(View v) {
		presenter.checkUpdate();
	}


}
