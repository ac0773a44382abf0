/*
 * Base screen class that runs a fixed startup sequence and passes lifecycle events on to
 * presenters. onCreate sets the status bar color, registers the activity with ActivityStack and
 * builds the presenter list. It then inflates and binds the layout when getLayoutId is non-zero,
 * passes the launch intent to handleIntent, and calls initView, initData and initListener before
 * the presenters get onCreate. Later lifecycle callbacks go to the same list, onResume starts or
 * stops shake detection from the cached user toggle, and onPause always stops it. The class also
 * forces the chosen language onto context and resources, and gives subclasses toast, progress,
 * empty-state and fast-tap helpers.
 */
package com.dralevo.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bugtags.library.Bugtags;
import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.locale.LanguageManager;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.DeviceUtils;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.view.ShakeListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity  {

    /**
     * Simple class name of the concrete subclass, used as the log tag and logged on creation.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Set once the shake menu has opened the Bugtags report screen; onDestroy then calls
     * initBugtags again.
     */
    private boolean bugtagsInvoked;
    private Dialog shakeDialog;
    private ShakeListener shakeListener;
    private Vibrator vibrator;

    /**
     * When true, dispatchTouchEvent drops a press that comes within 300 ms of the last accepted
     * one.
     */
    protected boolean preventFastClick;
    /**
     * Filled by initListeners at the start of onCreate; every lifecycle override walks it in
     * order, and onDestroy empties it.
     */
    private List<BasePresenter2> lifecycleListeners;

    /**
     * Unchecked cast that lets the caller pick the result type; a wrong type fails only where the
     * value is later used as that type.
     */
    protected <T> T cast(Object obj) {
        return (T) obj;
    }

    /**
     * build listener for lifecycle
     */
    protected List<BasePresenter2> createPresenters() {
        List<BasePresenter2> listeners = new ArrayList<>();
        // The default list holds exactly one presenter. A null from createPresenter is kept and
        // skipped by every lifecycle loop.
        BasePresenter2 presenter = createPresenter();
        listeners.add(presenter);
        return listeners;
    }

    /**
     * Called once from onCreate through createPresenters, before the layout is set, so it cannot
     * rely on views bound by ButterKnife.
     */
    protected abstract BasePresenter2 createPresenter();

    private void initListeners() {
        lifecycleListeners = createPresenters();
    }

    /**
     * Called from onCreate after the layout is bound and before initView, only when getIntent is
     * non-null; does nothing by default.
     */
    protected void handleIntent(Intent intent) {

    }

    /**
     * Generic cast over findViewById, so it returns null when the id is not in the current layout.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Returning 0 skips both setContentView and ButterKnife binding in onCreate.
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Creates a new ShakeListener on each call. A shake shows the menu only while the toggle is
     * on, no shake dialog is showing and the activity is not finishing, and it vibrates for 400 ms
     * first.
     */
    protected void startShakeDetection() {
        shakeListener = new ShakeListener(this);
        shakeListener.setOnShakeListener(() -> {
            LogUtil.debug(tag, " onShake =>" + CommonDataManager.getInstance().getUserInfoCache().isToggleButton());
            if (CommonDataManager.getInstance().getUserInfoCache().isToggleButton()) {
                if (shakeDialog != null && shakeDialog.isShowing()) {
                    return;
                }
                if (!canShowShakeDialog()) {
                    return;
                }
                if (!isFinishing()) {
                    // vibrator is fetched in onCreate, which runs before onResume can start
                    // detection.
                    vibrator.vibrate(400);
                    showShakeDialog();
                }
            }
        });
    }


    /**
     * Stops the current listener if one was created; the field is kept, and the next start
     * replaces it.
     */
    protected void stopShakeDetection() {

        if (shakeListener != null) {
            shakeListener.stop();
        }
    }

    /**
     * Always returns true, so the shake callback is gated only by the toggle, the showing dialog
     * and isFinishing.
     */
    private boolean canShowShakeDialog() {
        return true;
    }

    /**
     * Builds a three-item list dialog and keeps it in shakeDialog so repeated shakes and lifecycle
     * calls can find and dismiss it.
     */
    private void showShakeDialog() {
        if (CommonDataManager.getInstance().getUserInfoCache().isToggleButton()) {
            List<String> items = new ArrayList<>();
            String question = getString(R.string.shake_has_issues);
            String turnOffShake = getString(R.string.shake_shake_off);
            String noQuestion = getString(R.string.shake_no_issues);
            items.add(question);
            items.add(noQuestion);
            items.add(turnOffShake);
            // The callback matches the picked item by its text, so the three strings must differ
            // for the branches to be told apart.
            shakeDialog = DialogFactory.getInstance().showListDialog(this, getString(R.string.shake_dialog_title), items, (index) -> {
                String res = items.get(index);
                if (question.equals(res)) {
                    LogUtil.debug(tag, " model=>" + DeviceUtils.getModel() + " oem=>" + DeviceUtils.getManufacturer());
                    // When hasOverlayPermission is false and the model or manufacturer contains
                    // "mi", only a toast is shown and the dialog stays open; otherwise the report
                    // screen opens.
                    if (!hasOverlayPermission(this) && (DeviceUtils.getModel().contains("mi") || DeviceUtils.getManufacturer().contains("mi"))) {
                        showToast(getString(R.string.get_float_view_permission));
                    } else {
                        Bugtags.invoke();
                        // After a report is sent, the application runs its Bugtags setup again.
                        Bugtags.setAfterSendingCallback(() -> MyApplication.getInstance().initBugtags());
                        dismissShakeDialog();
                        bugtagsInvoked = true;
                    }

                } else if (turnOffShake.equals(res)) {
                    dismissShakeDialog();
                    stopShakeDetection();
                    // Clearing the cached toggle makes the next onResume stop detection instead of
                    // starting it; SHAKING_OFF with value 0 is then posted on the default
                    // EventBus.
                    CommonDataManager.getInstance().getUserInfoCache().setToggleButton(false);
                    EventBus.getDefault().post(new EventEntity("SHAKING_OFF", 0));
                } else {
                    dismissShakeDialog();
                }
            });
            shakeDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing; onPause and onResume call it so
     * the dialog does not stay up across those transitions.
     */
    private void dismissShakeDialog() {
        if (shakeDialog != null && shakeDialog.isShowing()) {
            shakeDialog.dismiss();
            shakeDialog = null;
        }
    }

    /**
     * Looks up checkOp on the app-ops service by reflection and returns true only when it returns
     * 0 for this package and the calling uid; any failure during lookup or invocation gives false.
     */
    public static boolean hasOverlayPermission(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Method method = object.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) {
                return false;
            }
            return (Integer) method.invoke(object, 24, Binder.getCallingUid(), context.getPackageName()) == 0;
        } catch (Exception e) {

        }
        return false;
    }

    protected void beforeOnCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hook for subclasses that runs after the platform onCreate but before status bar, stack
        // and layout setup.
        beforeOnCreate();
        LogUtil.log("当前：" + tag);
        DisplayUtils.setStatusBarColor(this, R.color.toolbar_bg_color);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Pushed here and removed in onDestroy.
        ActivityStack.getInstance().push(this);
        // build listeners before anything
        initListeners();
        // set layout and inject
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        if (getLayoutId() != 0) {
            // Binding needs the content view, hence the same non-zero check.
            ButterKnife.bind(this);
        }

        // handle intents
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // init components and initData
        initView();

        initData();

        initListener();

        // broadcast after initialize
        if (lifecycleListeners != null)
            for (BasePresenter2 listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onCreate();
                }
            }
    }

    /**
     * reset locale
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Resources res = newBase.getResources();
        Configuration config = res.getConfiguration();
        // With a missing or different locale, the current language is applied: from API 17 through
        // a new configuration context, below that by updating the shared resources in place. A
        // matching locale takes the same two paths with the unchanged configuration.
        if (config.locale == null || !LanguageManager.isCurrentLocale(config.locale)) {
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(LanguageManager.getCurrentLanguage().locale);
                newBase = newBase.createConfigurationContext(config);
            } else {
                config.locale = LanguageManager.getCurrentLanguage().locale;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                newBase = newBase.createConfigurationContext(config);
            } else {
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListeners != null)
            for (BasePresenter2 listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        if (CommonDataManager.getInstance().getUserInfoCache().isToggleButton()) {
            startShakeDetection();
        } else {
            stopShakeDetection();
            dismissShakeDialog();
        }

        Bugtags.onResume(this);
        MobclickAgent.onResume(this);
        // Retries the IM login on every resume while MyApplication.connectedIm is false.
        if (!MyApplication.connectedIm) {
            MyApplication.getInstance().loginIm();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleListeners != null)
            for (BasePresenter2 listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        Bugtags.onPause(this);
        MobclickAgent.onPause(this);
        stopShakeDetection();
        dismissShakeDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleListeners != null)
            for (BasePresenter2 listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        // onStop sets initialized from PriceUtil.isInBackground; the first onStart after that
        // clears it and uploads client info with "3", so each return from background uploads once.
        if (MyApplication.getInstance().initialized) {
            MyApplication.getInstance().initialized = false;
            DeviceUtils.uploadClientInfo("3");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListeners != null)
            for (BasePresenter2 listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        MyApplication.getInstance().initialized = PriceUtil.isInBackground(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog before the platform teardown, while the activity is still
        // alive.
        dismissProgress();
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        if (lifecycleListeners != null) {
            for (BasePresenter2 listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            // Emptied after the last onDestroy so this activity no longer holds the presenters.
            lifecycleListeners.clear();
        }
        if (bugtagsInvoked) {
            MyApplication.getInstance().initBugtags();
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Runs on every call: a default Configuration carrying only the current locale is applied
        // to the shared Resources before they are returned.
        Configuration config = new Configuration();
        config.setToDefaults();
        // Keeps the chosen language: a config without one resets the resources to the system's.
        config.setLocale(LanguageManager.getCurrentLanguage().locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Single progress dialog reused by showProgress and cleared by dismissProgress.
     */
    private Dialog progressDialog = null;

    /**
     * show toast
     */
    public void showToast(String text) {
        // Uses the application context, so the toast is tied to the application rather than to
        // this activity.
        ToastUtil.showToast(MyApplication.getInstance(), text);
    }

    public void showToastRes(int resId) {
        ToastUtil.showToast(MyApplication.getInstance(), resId);
    }

    public void navigateTo(String message) {
        ActivityLauncher.startPage(this, message);
    }

    public void showAlertAndFinish(String message) {
        ActivityLauncher.startPage(this, message);
        this.finish();
    }

    private ViewGroup emptyContainer;
    private View emptyView;
    private TextView emptyDescView;
    private ImageView emptyImageView;

    /**
     * Inflates the empty layout into the container found by id, fills tv_empty_desc and iv_empty,
     * and adds it hidden; nothing happens when the container is missing. A second call adds
     * another view and the fields point to the newest one.
     */
    protected void showEmptyView(int containerId, int emptyViewId, String emptyDesc, int emptyIconId) {
        emptyContainer = (ViewGroup) findViewById(containerId);
        if (emptyContainer != null) {
            emptyView = LayoutInflater.from(this).inflate(emptyViewId, emptyContainer, false);
            emptyDescView = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
            emptyImageView = (ImageView) emptyView.findViewById(R.id.iv_empty);
            emptyImageView.setImageResource(emptyIconId);
            emptyDescView.setText(emptyDesc);
            emptyContainer.addView(emptyView);
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates only views created by showEmptyView; before that it does nothing.
     */
    protected void setEmptyState(String desc, int icon) {
        if (emptyImageView != null) {
            emptyImageView.setImageResource(icon);
        }
        if (emptyDescView != null) {
            emptyDescView.setText(desc);
        }
    }

    /**
     * 1 selects the server error text and icon, 0 the network one; any other value keeps the
     * current content but still shows the view.
     */
    public void showErrorState(int errorType) {
        if (errorType == 1) {
            setEmptyState(getString(R.string.server_error), R.mipmap.image_fuwuqichucuo);
        } else if (errorType == 0) {
            setEmptyState(getString(R.string.network_error), R.mipmap.image_chucuo);
        }
        setEmptyVisible(true);
    }

    public void showProgressMessage(String message) {
        showProgress(message, true);
    }

    /**
     * If a dialog is already showing, only its tv_progress text is replaced and cancelable is
     * ignored; otherwise a new message dialog is created with that setting.
     */
    public void showProgress(String message, boolean cancelable) {
        if (progressDialog != null && progressDialog.isShowing()) {
            TextView textView = (TextView) progressDialog.findViewById(R.id.tv_progress);
            textView.setText(message);
        } else {
            progressDialog = DialogFactory.getInstance().showMessageDialog(this, message);
            progressDialog.setCancelable(cancelable);
        }

    }

    public void dismissProgress() {
        // Can be called with no dialog; the field is cleared even when the dialog was already
        // hidden.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public void setEmptyVisible(boolean isVisible) {
        if (emptyView != null)
            emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        if (preventFastClick) {
            // Only ACTION_DOWN is filtered; returning true consumes that press so no view receives
            // it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (isFastClick()) {
                    LogUtil.log("点太快了");
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Static, so one 300 ms window is shared by every screen that uses it.
     */
    private static long lastClickTime;

    /**
     * A press at t=1000 after one accepted at t=800 gives 200 and counts as fast, leaving
     * lastClickTime at 800; a press at 1150 gives 350 and is accepted, moving it to 1150. A
     * negative slice counts as accepted.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeSlice = time - lastClickTime;
        if (timeSlice < 0 || timeSlice > 300) { // 超过300ms,不算快速点击
            lastClickTime = time;
            return false;
        }
        return true;
    }

}
