package com.dralevo.live.mvp;

/**
 * What presenters call on every screen; BaseActivity and BaseFragment implement it.
 */
public interface BaseView {

    void showToast(String text);

    void showToastRes(int resId);

    void showProgress(String message, boolean cancelable);

    void dismissProgress();

    String getString(int resId);

    /**
     * Variant of getString that takes format arguments for the resource.
     */
    String getString(int resId, Object... formatArgs);

    /**
     * Presenters close the screen through this, as SeriesIntroPresenter does after a save.
     */
    void finish();
}
