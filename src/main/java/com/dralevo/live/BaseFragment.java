/*
 * A base class for fragments that, on the first onCreateView, creates the presenter, inflates and
 * binds the layout, then runs initView, initData and initEvents before calling the presenter's
 * onCreate. Later lifecycle callbacks are forwarded to the presenter when one exists. A single
 * progress dialog is tracked, so a new one replaces the old and onDestroy dismisses it.
 */
package com.dralevo.live;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.mvp.BasePresenter2;
import com.talrera.common.utils.app.ToastUtil;

/**
 * Base for the tab and list fragments, as BaseActivity is for screens: it inflates the layout,
 * binds it, runs the hooks and passes the lifecycle to the presenter.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * This may be null when createLifecycle returns none, so each forwarding call checks it first.
     */
    private BasePresenter2 presenter;
    private View rootView;
    private Dialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract BasePresenter2 createLifecycle();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvents();

    /**
     * This is an unchecked cast whose type the caller picks; it works only after onCreateView has
     * built rootView.
     */
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public void showToast(String text) {
        ToastUtil.showToast(MyApplication.getInstance(), text);
    }

    public void showToastRes(int resId) {
        ToastUtil.showToast(MyApplication.getInstance(), resId);
    }

    public void showProgress(String message, boolean cancelable) {
        // Any earlier dialog is dismissed first, so only one is tracked and none is left showing
        // without a reference.
        dismissProgress();
        progressDialog = DialogFactory.getInstance().showMessageDialog(getActivity(), message);
        progressDialog.setCancelable(cancelable);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public void finish() {
        getActivity().finish();
    }

    /**
     * Builds the view and runs the set-up once per fragment; a re-attached fragment (a tab shown
     * again) gets the view it built before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips every hook and the presenter's onCreate, so they run
        // once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        // The presenter exists before the hooks run, but its onCreate is called only after all
        // three hooks have finished.
        presenter = createLifecycle();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initView so the bound fields are already set when the hooks read
        // them.
        ButterKnife.bind(this, rootView);
        initView();
        initData();
        initEvents();
        if (presenter != null) {
            presenter.onCreate();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment and its presenter are torn down, so it is
        // not left showing.
        dismissProgress();
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
