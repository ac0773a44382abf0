/*
 * Hosts the app's three main tabs and drives the in-app update flow. When the activity is created,
 * the presenter is built and asked at once to check the version. The result arrives in
 * showVersion, which opens an update dialog whose positive button starts a download through
 * DownloadManager. Download progress then comes back as EventBus events on the main thread, which
 * open, advance and close a progress dialog for main-app downloads. Tabs are tagged by their
 * titles, and the current title is mirrored into MyApplication's extraInfo.
 */
package com.dralevo.live.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralevo.live.ActivityStack;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.VersionDownloadDialog;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.entity.VersionInfo;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.update.DownloadManager;
import com.dralevo.live.ui.live.MyLiveFragment;
import com.dralevo.live.ui.my.MyFragment;
import com.dralevo.live.ui.shop.houtai.ShopFragment;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.TipImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, HomeContract.View2 {
    /**
     * Assigned in createPresenter and used again for update clicks and for rechecking after
     * network changes.
     */
    private HomeContract.Presenter presenter;
    public FragmentTabHost tabHost;
    /**
     * This is the animation image in the second tab's indicator. It is set only while adding that
     * tab, so the tab listener depends on that tab existing.
     */
    private ImageView animateView;
    private Dialog updateDialog;
    private VersionDownloadDialog progressDialog;
    /**
     * Set from the last shown version info; when true, the download_finish event leaves the
     * dialogs open.
     */
    private boolean forceUpdate;
    /**
     * Becomes true on the first showVersion call and is not reset in this class, so only the first
     * reported version opens a dialog while this activity lives.
     */
    private boolean updateChecking = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // The presenter is stored before checkVersion is called, because the asynchronous result
        // later comes back through this view and may use the presenter.
        presenter = new HomePresenter(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
        presenter.checkVersion();
        return presenter;
    }

    @Override
    protected void initView() {
        tabHost = (FragmentTabHost) findView(android.R.id.tabhost);
    }

    @Override
    protected void initData() {
        MyApplication.getInstance().loginIm();
        // FragmentTabHost must be set up with the fragment manager and content container before
        // any addTab call.
        tabHost.setup(this, getSupportFragmentManager(), R.id.fl_fragment_container);
        tabHost.getTabWidget().setDividerDrawable(null);

        LayoutInflater layoutInflater = getLayoutInflater();

        addTab(layoutInflater, ShopFragment.class, R.drawable.selector_main_tab4, getString(R.string.menu_1_text));
        addTab(layoutInflater, MyLiveFragment.class, R.drawable.selector_main_tab5, getString(R.string.menu_2_text));
        addTab(layoutInflater, MyFragment.class, R.drawable.selector_main_tab6, getString(R.string.menu_3_text));
        View view = findViewById(R.id.divider);
        view.setVisibility(View.VISIBLE);
        tabHost.setBackgroundResource(R.color.white);
        tabHost.getTabWidget().setDividerDrawable(null);
        MyApplication.getInstance().extraInfo = getResources().getString(R.string.menu_1_text);
    }

    /**
     * Inflates an indicator with icon and title and registers the fragment class under a tag equal
     * to the title. Titles must therefore be distinct for tag lookups such as switchTab.
     */
    private void addTab(LayoutInflater layoutInflater, Class tabClass, int tabIconID, String tabTitle) {
        View view = layoutInflater.inflate(R.layout.layout_main_tab_item, null);
        view.setBackgroundResource(R.color.white);
        // Only the second menu tab keeps its animation view, found by comparing the title string.
        if (tabTitle.equals(getString(R.string.menu_2_text))) {
            animateView = (ImageView) view.findViewById(R.id.iv_animate);
        }
        TipImageView icon = (TipImageView) view.findViewById(R.id.iv_tab);
        TextView name = (TextView) view.findViewById(R.id.tv_tab);
        icon.setImageResource(tabIconID);
        name.setText(tabTitle);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitle).setIndicator(view);
        tabHost.addTab(tabSpec, tabClass, null);
    }

    @Override
    protected void initListener() {
        tabHost.setOnTabChangedListener(tabId -> {
            MyApplication.getInstance().extraInfo = tabId;
            // Tags equal tab titles, so comparing with the second menu title detects that tab.
            // Selecting it starts the frame animation, and leaving it hides the view and stops the
            // animation.
            if (tabId.equals(getString(R.string.menu_2_text))) {
                animateView.setVisibility(View.VISIBLE);
                animateView.setImageResource(R.drawable.list_tab_live_pre);
                AnimationDrawable animationDrawable = (AnimationDrawable) animateView.getDrawable();
                animationDrawable.start();
            } else {
                animateView.setVisibility(View.GONE);
                AnimationDrawable animationDrawable = (AnimationDrawable) animateView.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
        });
    }

    @Override
    public void showVersion(VersionEntity.VersionInfo info) {
        if (!updateChecking) {
            updateChecking = true;
            // Only the exact string "1" marks a forced update; any other value makes the update
            // optional.
            forceUpdate = info.is_force.equals("1");
            if (progressDialog == null || !progressDialog.isShowing()) {
                if (forceUpdate) {
                    // A forced update closes every other activity on the stack, leaving only this
                    // one behind the dialog.
                    ActivityStack.getInstance().finishOthers(this);
                }
                updateDialog = DialogFactory.getInstance().showCheckDialog(this,
                        getString(R.string.find_new_version) + "V" +
                                info.version_no, info.update_desc,
                        forceUpdate,
                        which -> {
                            // Both buttons dismiss the dialogs, but only the positive one also
                            // starts the main-app download, whose progress comes back through the
                            // events below.
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                dismissDialogs();
                                DownloadManager.getInstance()
                                        .downloadVersion(info.version_url, VersionInfo.TYPE.MAIN);
                            } else {
                                dismissDialogs();
                            }

                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        presenter.onUpdateClicked();
    }

    private void dismissDialogs() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().loadShopInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra must hold a tab title, since titles are the tags switchTab looks up.
        String frgament_tab = intent.getStringExtra("frgament_tab");
        if (!TextUtils.isEmpty(frgament_tab)) {
            switchTab(frgament_tab);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        // The download cases open, update or close dialogs only for payloads of type MAIN, though
        // download_progress first dismisses any update dialog whatever the type.
        switch (eventEntity.key) {

            case "download_start":
                VersionInfo info = (VersionInfo) eventEntity.value;
                if (info != null && info.type == VersionInfo.TYPE.MAIN) {
                    progressDialog = DialogFactory.getInstance().showDownloadDialog(this, null, null);
                }
                break;
            case "download_error":
                VersionInfo versionInfo = (VersionInfo) eventEntity.value;
                if (versionInfo != null && versionInfo.type == VersionInfo.TYPE.MAIN) {
                    dismissDialogs();
                    showToastRes(R.string.download_error);
                }
                break;
            case "download_progress":
                VersionInfo info2 = (VersionInfo) eventEntity.value;
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                if (info2 != null && info2.type == VersionInfo.TYPE.MAIN) {
                    if (progressDialog != null) {
                        progressDialog.roundProgressBar();
                        // Progress is multiplied by 100 and truncated, so a progress value of
                        // 0.456 shows as 45.
                        progressDialog.setProgress((int) (info2.progress * 100));
                    } else {
                        // If no download_start event created the dialog, the first progress event
                        // creates it here.
                        progressDialog = DialogFactory.getInstance().showDownloadDialog(this, null, null);
                        progressDialog.roundProgressBar();
                        progressDialog.setProgress((int) (info2.progress * 100));
                    }
                }
                break;
            case "download_finish":
                VersionInfo versionInfo1 = (VersionInfo) eventEntity.value;
                if (versionInfo1 != null && versionInfo1.type == VersionInfo.TYPE.MAIN) {
                    // For a forced update, the dialogs stay on screen after the download finishes.
                    if (!forceUpdate) {
                        dismissDialogs();
                    }
                }
                break;
            case "network_change":
                // Regaining a connection triggers a new version check, but its result still passes
                // the updateChecking guard in showVersion.
                if (NetworkUtil.isNetworkAvailable()) {
                    presenter.checkVersion();
                }
                break;

        }
    }

    private void switchTab(String tabTag) {
        // The tag must equal one of the titles passed to addTab in initData.
        tabHost.onTabChanged(tabTag);
        tabHost.setCurrentTabByTag(tabTag);
    }
}
