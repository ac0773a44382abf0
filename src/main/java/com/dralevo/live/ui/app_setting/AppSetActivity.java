/*
 * Runs the app settings screen: help, about, language, version check, logout and a shake toggle
 * stored in the user info cache. A version check shows a checking dialog, then VersionPresenter
 * calls back through VersionListener. Each result callback comes after hideLoading, so the
 * checking dialog is closed before a new dialog opens. Accepting a new version starts a download
 * tagged TYPE.SET, and EventBus events with that tag drive the download dialog through start,
 * progress, error and finish. Registration in onCreate and unregistration in onDestroy limit event
 * delivery to the activity's lifetime.
 */
package com.dralevo.live.ui.app_setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.VersionDownloadDialog;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.entity.VersionInfo;
import com.dralevo.live.locale.LanguageManager;
import com.dralevo.live.update.DownloadManager;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.AboutActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.PackageUtils;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppSetActivity extends BaseActivity implements View.OnClickListener, VersionContract.VersionListener {

    private static final String TAG = AppSetActivity.class.getSimpleName();

    private RelativeLayout helpLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout languageLayout;
    private TextView languageText;
    private TextView logoutButton;
    private SwitchButton shakeSwitch;
    private TextView versionText;
    private RelativeLayout versionLayout;
    /**
     * Holds whichever toggle dialog is current: first the checking message, later the
     * already-newest message. dismissDialogs closes only the latest one.
     */
    private Dialog checkingDialog;
    private Dialog newVersionDialog;
    /**
     * Created by download_start, or by a progress event when none exists yet, and then reused for
     * progress updates.
     */
    private VersionDownloadDialog downloadDialog;

    private VersionPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.app_set_activity;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Kept as a typed field so onClick can call checkVersion; the same object is returned to
        // the base class as its presenter.
        presenter = new VersionPresenter(this, ServiceProvider.getGroupApi(), ServiceProvider.getHttpHelper());
        return presenter;
    }

    @Override
    protected void initView() {
        helpLayout = (RelativeLayout) findView(R.id.rl_help);
        aboutLayout = (RelativeLayout) findView(R.id.rl_about);
        languageLayout = (RelativeLayout) findView(R.id.rl_language);
        languageText = (TextView) findView(R.id.tv_language);
        logoutButton = (TextView) findView(R.id.app_login_out);
        shakeSwitch = (SwitchButton) findView(R.id.sbtn_shake);
        versionText = (TextView) findView(R.id.tv_version);
        versionLayout = (RelativeLayout) findView(R.id.rl_version);
    }

    @Override
    protected void initData() {
        // The switch starts from the cached flag, so it shows the last choice the state listener
        // below saved.
        shakeSwitch.setOpened(CommonDataManager.getInstance().getUserInfoCache().isToggleButton());
        versionText.setText(getString(R.string.cur_version, PackageUtils.getVersionName(this)));
        languageText.setText(LanguageManager.getCurrentLanguage().name);
    }

    @Override
    protected void initListener() {
        languageLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        // Each toggle writes the flag to the cache first, then starts or stops shake detection.
        // The debug log reads the value back after the write.
        shakeSwitch.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                CommonDataManager.getInstance().getUserInfoCache().setToggleButton(true);
                LogUtil.debug(TAG, " on isToggleButton=>" + CommonDataManager.getInstance().getUserInfoCache().isToggleButton());
                startShakeDetection();
            }

            @Override
            public void toggleToOff(View view) {
                CommonDataManager.getInstance().getUserInfoCache().setToggleButton(false);
                LogUtil.debug(TAG, " off isToggleButton=>" + CommonDataManager.getInstance().getUserInfoCache().isToggleButton());
                stopShakeDetection();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.app_login_out:

                // Logout runs only on the positive button; cancel leaves the session as it is.
                DialogFactory.getInstance().showActionDialogWithCallback(this, null, getString(R.string.logout_notice), getString(R.string.cancel), getString(R.string.sure), which -> {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        MyApplication.getInstance().logout();
                });

                break;
            case R.id.rl_about:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.rl_help:
                // Passes the feedback page address held in the common data cache to startWeb.
                ActivityLauncher.startWeb(this, CommonDataManager.getInstance().getCommonData(CommonDataManager.CommonDataKey.commonPageFeedback), null);
                break;
            case R.id.rl_language:
                intent = new Intent(this, LanguageActivity.class);
                break;
            case R.id.rl_version:
                // The request is posted one second after the dialog appears, so the checking
                // message stays up at least that long even when the response is fast.
                showCheckingDialog();

                new Handler().postDelayed(() -> presenter.checkVersion(AppSetActivity.this), 1000L);
                break;
        }

        // Only about and language set an intent; the other branches act inline and leave it null.
        if (intent != null) {
            startActivity(intent);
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

    public void showCheckingDialog() {
        checkingDialog = DialogFactory.getInstance().showToggleDialog(this, getString(R.string.checking_version), true);
    }

    @Override
    public void hideLoading() {
        dismissDialogs();
    }

    @Override
    public void onAlreadyNewest() {
        // hideLoading has already run, so this replaces the closed checking dialog with the
        // up-to-date message, which is dismissed one second later.
        checkingDialog = DialogFactory.getInstance().showToggleDialog(this, getString(R.string.already_newest_version), false);
        new Handler().postDelayed(() -> dismissDialogs(), 1000L);
    }

    @Override
    public void onNewVersion(VersionEntity.VersionInfo info) {
        // The title is the found-version text plus "V " and version_no. Either button dismisses
        // the dialog, and only the positive one starts the download, tagged TYPE.SET so the events
        // below are handled here.
        newVersionDialog = DialogFactory.getInstance().showTextDialog(this, getString(R.string.find_new_version) + "V " + info.version_no, info.update_desc, which -> {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                newVersionDialog.dismiss();
                DownloadManager.getInstance().downloadVersion(info.version_url, VersionInfo.TYPE.SET);
            } else {
                newVersionDialog.dismiss();
            }
        });
    }

    /**
     * The null and isShowing checks let this run at any time, including when no dialog was created
     * or it is already closed.
     */
    private void dismissDialogs() {
        if (null != checkingDialog && checkingDialog.isShowing()) {
            checkingDialog.dismiss();
        }
        if (null != downloadDialog && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Delivered on the main thread, so dialogs and the switch can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        switch (eventEntity.key) {
            case "SHAKING_OFF":
                shakeSwitch.setOpened(false);
                break;
            case "download_progress":
                VersionInfo info = (VersionInfo) eventEntity.value;
                // Each download branch ignores events with no VersionInfo or with a type other
                // than SET.
                if (null == info || info.type != VersionInfo.TYPE.SET) {
                    break;
                }
                if (null != downloadDialog) {
                    downloadDialog.roundProgressBar();
                    // Progress is multiplied by 100 and truncated: 0.456 becomes 45.
                    downloadDialog.setProgress((int) (info.progress * 100));
                } else {
                    // If progress arrives before download_start, the dialog is created here so
                    // progress is still shown.
                    downloadDialog = DialogFactory.getInstance().showDownloadDialog(this, null, null);
                    downloadDialog.roundProgressBar();

                    downloadDialog.setProgress((int) (info.progress * 100));
                }
                break;
            case "download_start":
                info = (VersionInfo) eventEntity.value;
                if (null == info || info.type != VersionInfo.TYPE.SET) {
                    break;
                }
                // download_start always builds a new dialog, replacing any earlier reference.
                downloadDialog = DialogFactory.getInstance().showDownloadDialog(this, null, null);
                break;
            case "download_error":
                info = (VersionInfo) eventEntity.value;
                if (null == info || info.type != VersionInfo.TYPE.SET) {
                    break;
                }
                // On error, both dialogs close before the toast is shown.
                dismissDialogs();
                showToast(getString(R.string.download_error));
                break;
            case "download_finish":
                info = (VersionInfo) eventEntity.value;
                if (null == info || info.type != VersionInfo.TYPE.SET) {
                    break;
                }
                dismissDialogs();
                break;
        }
    }
}
