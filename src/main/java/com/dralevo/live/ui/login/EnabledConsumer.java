/*
 * Wraps a TextView as an RxJava Consumer, so each Boolean emitted on a stream becomes that view's
 * enabled state; create is the only way to build one.
 */
package com.dralevo.live.ui.login;

import android.widget.TextView;

import io.reactivex.functions.Consumer;

final class EnabledConsumer implements Consumer<Boolean> {
    private final TextView button;

    private EnabledConsumer(TextView button) {
        this.button = button;
    }

    static Consumer<Boolean> create(TextView button) {
        return new EnabledConsumer(button);
    }

    @Override
    public void accept(Boolean value) {
        button.setEnabled(value);
    }
}
