/*
 * Settings screen: it maps the help, about, version and logout rows to actions and mirrors the
 * stored shake setting in a switch. Version checking is shared with AppSetPresenter. A click shows
 * a checking dialog and posts a VersionCheckTask one second later, and the contract callbacks then
 * replace or close that dialog. Download events arrive over EventBus between registration in
 * onCreate and unregistration in onDestroy, and only those whose VersionInfo type is SET drive the
 * download dialog here. versionDialog and downloadDialog are shared by these paths and closed
 * together by dismissProgressDialogs.
 */
package com.dralevo.live.ui.appsetting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogBuilder;
import com.dralevo.live.dialog.LoadingDialogHolder;
import com.dralevo.live.entity.ClientInfoEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.VersionInfo;
import com.dralevo.live.presenter.BasePresenter;
import com.dralevo.live.ui.AboutActivity;
import com.dralevo.live.util.AppVersionUtils;
import com.dralevo.live.util.ConfigUtils;
import com.dralevo.live.util.IntentNavigator;
import com.dralevo.live.util.SessionManager;
import com.dralevo.live.view.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * app设置
 */

public class AppSetActivity extends BaseActivity implements View.OnClickListener, AppSetContract.AppSetView
{
    static final String TAG = AppSetActivity.class.getSimpleName();
    private RelativeLayout helpLayout;
    private RelativeLayout aboutLayout;
    private TextView loginOutButton;
    /**
     * Holds the most recently shown checking or result dialog; each assignment overwrites it, so
     * dismissProgressDialogs only reaches the latest one.
     */
    private Dialog versionDialog;
    private SwitchButton shakeSwitch;
    private TextView versionText;
    private RelativeLayout versionLayout;

    /**
     * Set by showUpdateAvailable and kept apart from the progress dialogs, so
     * dismissProgressDialogs leaves it open.
     */
    Dialog updateDialog;
    /**
     * Created by the first SET-type download_start or download_progress event and reused for later
     * progress events.
     */
    private LoadingDialogHolder downloadDialog;
    AppSetPresenter presenter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.app_set_activity;
    }

    @Override
    protected BasePresenter createPresenter()
    {
        // Token and user id are read once here, so the presenter keeps the values current when the
        // screen was created.
        presenter = new AppSetPresenter(this, ConfigUtils.getToken(), ConfigUtils.getUserId());
        return presenter;
    }

    @Override
    protected void initViews()
    {
        helpLayout = findView(R.id.rl_help);
        aboutLayout = findView(R.id.rl_about);
        loginOutButton = findView(R.id.app_login_out);
        shakeSwitch = findView(R.id.sbtn_shake);
        versionText = findView(R.id.tv_version);
        versionLayout = findView(R.id.rl_version);
    }

    @Override
    protected void initData()
    {
        // The switch starts from the stored setting; ShakeSwitchListener handles later changes,
        // and a SHAKING_OFF event can turn it off again.
        shakeSwitch.setOpened(SessionManager.getInstance().getSettings().isShakeEnabled());
        versionText.setText("当前版本V " + AppVersionUtils.getVersionName(this));
    }

    @Override
    protected void initListeners()
    {
        versionLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        loginOutButton.setOnClickListener(this);
        shakeSwitch.setOnStateChangedListener(new ShakeSwitchListener(this));
    }

    @Override
    public void onClick(View v)
    {
        // Only the about row fills this intent; the other rows act directly and leave it null, so
        // nothing is started for them.
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.rl_help:
                IntentNavigator.openHelp(this, SessionManager.getInstance().getHelpUrl(), null);
                break;
            case R.id.rl_about:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.rl_version:
                showUpdateChecking();
                // The checking dialog appears at once, while the check itself runs one second
                // later on a Handler bound to the current thread's looper.
                new Handler().postDelayed(new VersionCheckTask(this), 1000);
                break;
            case R.id.app_login_out:
                DialogBuilder.getInstance().showConfirm(this, null, "是否退出登陆", "取消", "确定", new LogoutListener(this));
                break;
        }
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy, so events are delivered only during the activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity)
    {
        // Keys not listed fall through and are ignored; because this is a switch on a String, a
        // null key throws NullPointerException.
        switch (eventEntity.key)
        {
            case "SHAKING_OFF":
                shakeSwitch.setOpened(false);
                break;
            case "download_start":
                VersionInfo start = (VersionInfo) eventEntity.value;
                // Events with no value, or of any type other than SET, are ignored here.
                if (start != null && start.type == VersionInfo.TYPE.SET)
                {
                    downloadDialog = DialogBuilder.getInstance().showDownload(this, null, null);
                }
                break;
            case "download_progress":
                VersionInfo progress = (VersionInfo) eventEntity.value;
                if (progress != null && progress.type == VersionInfo.TYPE.SET)
                {
                    if (downloadDialog != null)
                    {
                        downloadDialog.show();
                        // The fraction is scaled and truncated, so a progress of 0.457 shows as
                        // 45.
                        downloadDialog.setProgress((int) (progress.progress * 100));
                    }
                    else
                    {
                        // Handles a progress event that arrives with no earlier download_start.
                        downloadDialog = DialogBuilder.getInstance().showDownload(this, null, null);
                        downloadDialog.show();
                        downloadDialog.setProgress((int) (progress.progress * 100));
                    }
                }
                break;
            case "download_finish":
                VersionInfo finish = (VersionInfo) eventEntity.value;
                if (finish != null && finish.type == VersionInfo.TYPE.SET)
                {
                    dismissProgressDialogs();
                }
                break;
            case "download_error":
                VersionInfo error = (VersionInfo) eventEntity.value;
                if (error != null && error.type == VersionInfo.TYPE.SET)
                {
                    // This also closes any version dialog that is still open before the toast.
                    dismissProgressDialogs();
                    showToast("下载异常");
                }
                break;
        }
    }

    public void showUpdateChecking()
    {
        versionDialog = DialogBuilder.getInstance().showProgress(this, "  版本检测中...", true);
    }

    @Override
    public void onUpdateCheckFinished()
    {
        dismissProgressDialogs();
    }

    @Override
    public void onLatestVersion()
    {
        // The "latest version" message takes the checking dialog's slot, and DismissTask is posted
        // to run one second later.
        versionDialog = DialogBuilder.getInstance().showProgress(this, "已是最新版本", false);
        new Handler().postDelayed(new DismissTask(this), 1000);
    }

    @Override
    public void showUpdateAvailable(ClientInfoEntity.VersionInfoEntity info)
    {
        updateDialog = DialogBuilder.getInstance().showUpdate(this, "发现新版本V " + info.version_no, info.update_desc, new UpdateDialogListener(this, info));
    }

    /**
     * Each dialog is dismissed only if it exists and is showing, so an early or repeated call does
     * nothing.
     */
    final void dismissProgressDialogs()
    {
        if (versionDialog != null && versionDialog.isShowing())
        {
            versionDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing())
        {
            downloadDialog.dismiss();
        }
    }
}
