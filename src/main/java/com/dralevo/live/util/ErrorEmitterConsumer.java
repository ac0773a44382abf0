/*
 * Adapts an RxJava ObservableEmitter into a Consumer that passes each value, cast to Throwable, to
 * onError; a non-Throwable value throws ClassCastException.
 */
package com.dralevo.live.util;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

final class ErrorEmitterConsumer implements Consumer {
    private final ObservableEmitter emitter;

    private ErrorEmitterConsumer(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Consumer create(ObservableEmitter emitter) {
        return new ErrorEmitterConsumer(emitter);
    }

    @Override
    public void accept(Object throwable) {
        this.emitter.onError((Throwable) throwable);
    }
}
