package com.dralevo.live.mvp;

/**
 * What presenters call on every screen; BaseActivity and BaseFragment implement it.
 */
public interface BaseView {

    void showToast(String text);

    void dismissProgress();

    String getString(int resId);
}
