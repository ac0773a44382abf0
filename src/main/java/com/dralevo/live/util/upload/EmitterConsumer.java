/*
 * Adapts an RxJava ObservableEmitter into a Consumer: each accepted value is cast to Boolean and
 * passed to onNext, and the emitter is never completed or errored.
 */
package com.dralevo.live.util.upload;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

final class EmitterConsumer implements Consumer {
    private final ObservableEmitter emitter;

    private EmitterConsumer(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Consumer wrap(ObservableEmitter emitter) {
        return new EmitterConsumer(emitter);
    }

    @Override
    public void accept(Object o) {
        emitter.onNext((Boolean)o);
    }
}
