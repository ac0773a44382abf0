package com.dralevo.live.mvp;

/**
 * Lifecycle calls a screen forwards to its presenters (BaseActivity, BaseFragment).
 */
public interface BasePresenter2 {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    /**
     * The last call; BasePresenter disposes its subscriptions here.
     */
    void onDestroy();
}
