/*
 * Gives presenters no-op lifecycle callbacks and one CompositeDisposable. Subclasses register each
 * subscription through addDisposable, and onDestroy goes through unsubscribe to clear them all, so
 * a destroyed screen gets no late results.
 */
package com.dralevo.live.mvp;

import android.text.TextUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters: empty lifecycle calls, and the subscriptions it holds, which are
 * disposed in onDestroy.
 */
public abstract class BasePresenter implements BasePresenter2 {

    protected final String TAG = getClass().getSimpleName();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void start() {
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    protected void removeDisposable(Disposable disposable) {
        // CompositeDisposable.remove also disposes the subscription it takes out.
        disposables.remove(disposable);
    }

    protected void clearDisposables() {
        // clear disposes every held subscription but leaves the container open, so later
        // addDisposable calls still work.
        disposables.clear();
    }

    public void unsubscribe() {
        clearDisposables();
    }

    protected boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        unsubscribe();
    }
}
