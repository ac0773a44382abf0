/*
 * Screen that starts a WeChat sign-in through ShareSDK, hands the returned profile and tokens to
 * the presenter, and reacts to version checks and download events. The presenter built in
 * createPresenter starts a version check at once, and initView later asks it for server config;
 * its results come back through the View2 methods. Download state arrives as EventBus events,
 * registered in onCreate and unregistered in onDestroy. Those events drive a progress dialog kept
 * in progressDialog alongside the update prompt in versionDialog. The login button is disabled
 * while a login is in flight and re-enabled on cancel, error, end of the login stream and each
 * resume.
 */
package com.dralevo.live.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dralevo.live.ActivityStack;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.VersionDownloadDialog;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.entity.VersionInfo;
import com.dralevo.live.update.DownloadManager;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.DeviceUtils;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.View2 {

    private TextView loginText;
    private LoginContract.Presenter presenter;
    private VersionDownloadDialog progressDialog;
    private Dialog versionDialog;
    /**
     * Set on the first showVersionUpdate call, so later version checks, such as those fired on
     * network changes, never show a second prompt.
     */
    private boolean versionChecked = false;
    /**
     * True when the server marked the pending update as forced; it keeps the download dialog open
     * after the download finishes.
     */
    private boolean forceUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().finishByClass(getClass());
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without this registration the @Subscribe
        // handler below receives no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_qnlive;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // The presenter's constructor starts a version check at once, so a version prompt can
        // arrive as soon as that request returns.
        presenter = new LoginPresenter(this, ServiceProvider.getHttpHelper(), ServiceProvider.getGroupApi());
        return presenter;
    }

    @Override
    protected void initView() {
        loginText = (TextView) findView(R.id.tv_login);
        // Server URLs and system config are fetched on every creation, even when the user is
        // already logged in and the next lines leave for the main page.
        presenter.loadServerConfig();
        if (CommonDataManager.getInstance().isLoggedIn()) {
            navigateTo("主页");
        }
    }

    @Override
    protected void initData() {
        ShareSDK.initSDK(MyApplication.getInstance());
    }

    @Override
    protected void initListener() {
        loginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startWechatLogin();
    }

    private void startWechatLogin() {
        // Stays disabled until a platform callback or the presenter's login stream re-enables it,
        // so a second tap cannot start a parallel login.
        loginText.setEnabled(false);
        showProgressMessage(getString(R.string.invoke_wx_login));
        Wechat weChat = new Wechat(MyApplication.getInstance());
        // Removing the stored account first makes showUser go through authorization again instead
        // of reusing a previous session.
        weChat.removeAccount();
        weChat.setPlatformActionListener(new WeakReference<PlatformActionListener>(platformListener).get());
        // With null, showUser asks for the current user's profile; the result arrives in
        // platformListener.
        weChat.showUser(null);
    }

    private PlatformActionListener platformListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // The presenter shows its own progress indicator for the server login, so the WeChat
            // one is dismissed first.
            dismissProgress();

            String unionId = (String) hashMap.get("unionid");
            String avatarUrl = (String) hashMap.get("headimgurl");
            String nickName = (String) hashMap.get("nickname");
            String accessToken = platform.getDb().getToken();
            String refreshToken = platform.getDb().get("refresh_token");
            // This WeChat path sends login type "0" and a null inviter unchanged to the presenter.
            String loginType = "0";
            String inviteOwnerId = null;

            String gender = platform.getDb().getUserGender();
            //注意：在做第三方数据解析时注意不同的平台返回性别取值可能不同，有的是1/0，有的是male / female
            //微信gender取值：性别。男性值为1，女性值为2
            if (!"1".equals(gender)) {
                if ("2".equals(gender)) {
                    gender = "0";
                } else {
                    gender = "2";
                }
            }

            // Caches the WeChat avatar and nickname before the server replies; a successful login
            // overwrites them with the server's values.
            CommonDataManager.getInstance().getUserInfoCache().setAvatarAddress(avatarUrl);
            CommonDataManager.getInstance().getUserInfoCache().setShopName(nickName);

            // The unionid is passed as the presenter's openId argument, which the presenter later
            // stores as the login id.
            presenter.login(unionId, loginType, accessToken, refreshToken, avatarUrl, nickName, inviteOwnerId, gender);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            dismissProgress();
            // Cancel and error both just close the progress indicator and reopen the button, so
            // the user can retry.
            setLoginButtonEnabled(true);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            dismissProgress();
            setLoginButtonEnabled(true);
        }
    };

    @Override
    public void setLoginButtonEnabled(boolean enabled) {
        // Emits the flag and applies it through EnabledConsumer on the main-thread scheduler, so
        // callers on any thread can use this method.
        Observable.just(enabled).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler()).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler()).subscribe(EnabledConsumer.create(loginText));
    }

    @Override
    public void showVersionUpdate(final VersionEntity.VersionInfo data) {
        if (!versionChecked) {
            versionChecked = true;
            // Only the exact string "1" marks a forced update.
            forceUpdate = data.is_force.equals("1");
            if (progressDialog == null || !progressDialog.isShowing()) {
                if (forceUpdate)
                    ActivityStack.getInstance().finishOthers(this);
                // The forceUpdate flag is passed on to DialogFactory. The positive button starts
                // the main-app download, which then reports back through the download_* events
                // handled below.
                versionDialog = DialogFactory.getInstance().showCheckDialog(LoginActivity.this, getString(R.string.find_new_version) + "V " + data.version_no, data.update_desc, forceUpdate, which -> {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        dismissDialogs();
                        DownloadManager.getInstance().downloadVersion(data.version_url, VersionInfo.TYPE.MAIN);
                    } else {
                        dismissDialogs();
                    }
                });
            }
        }
    }

    /**
     * The null and showing checks let this run whether or not either dialog was ever created or is
     * already closed.
     */
    private void dismissDialogs() {
        if (versionDialog != null && versionDialog.isShowing()) {
            versionDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled each time the screen returns, so a login left unfinished while away does not
        // keep the button disabled.
        setLoginButtonEnabled(true);
        // The first-install flag is cleared before the upload, so the upload tagged "0" happens
        // once per install; the presenter uploads with "1" after each successful login.
        if (CommonDataManager.getInstance().isFirstInstall()) {
            CommonDataManager.getInstance().setFirstInstall(false);
            DeviceUtils.uploadClientInfo("0");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // Events are matched by string key; download events whose type is not MAIN are ignored.
        switch (event.key) {
            case "network_change":
                if (NetworkUtil.isNetworkAvailable()) {
                    // The version is checked again whenever the network becomes available, but
                    // showVersionUpdate only acts on its first call.
                    presenter.checkVersion();
                }
                break;
            case "download_start":
                final VersionInfo startValue = (VersionInfo) event.value;
                if (startValue != null && startValue.type == VersionInfo.TYPE.MAIN) {
                    progressDialog = DialogFactory.getInstance().showDownloadDialog(this, null, null);
                }
                break;
            case "download_progress":
                final VersionInfo progressValue = (VersionInfo) event.value;
                // Any update prompt that is still open is closed once progress starts arriving.
                if (versionDialog != null) {
                    versionDialog.dismiss();
                }
                if (progressValue != null && progressValue.type == VersionInfo.TYPE.MAIN) {
                    if (progressDialog != null) {
                        progressDialog.roundProgressBar();
                        // progress is a fraction; 0.456 becomes (int) 45.6 = 45 percent.
                        progressDialog.setProgress((int) (progressValue.progress * 100));
                    } else {
                        // Builds the download dialog here too, in case no MAIN download_start
                        // event was handled first.
                        progressDialog = DialogFactory.getInstance().showDownloadDialog(this, null, null);
                        progressDialog.roundProgressBar();
                        progressDialog.setProgress((int) (progressValue.progress * 100));
                    }
                }
                break;
            case "download_finish":
                final VersionInfo finishValue = (VersionInfo) event.value;
                if (finishValue != null && finishValue.type == VersionInfo.TYPE.MAIN) {
                    // For a forced update the dialogs stay open after the download finishes, so
                    // the user stays on the download dialog.
                    if (!forceUpdate) {
                        dismissDialogs();
                    }
                }
                break;
            case "download_error":
                final VersionInfo errorValue = (VersionInfo) event.value;
                if (errorValue != null && errorValue.type == VersionInfo.TYPE.MAIN) {
                    dismissDialogs();
                    showToastRes(R.string.download_error);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the presenter reference and stops EventBus delivery before the base class tears
        // the screen down.
        presenter = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
