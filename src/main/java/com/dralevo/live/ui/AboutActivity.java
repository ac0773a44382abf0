/*
 * Shows the about screen, whose only content set in code is a version label; it has no presenter,
 * and its data and listener hooks are empty.
 */
package com.dralevo.live.ui;

import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.PriceUtil;

public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        TextView tvVersionName = (TextView) findView(R.id.tv_version_name);
        // The label is "V " followed by the version name, read through the application instance
        // rather than this activity.
        tvVersionName.setText("V " + PriceUtil.getVersionName(MyApplication.getInstance()));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }


}
