/*
 * A lazily created singleton that returns RxJava's shared computation and I/O schedulers and the
 * Android main-thread scheduler. It holds no state of its own.
 */
package com.dralevo.live.util.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProviderImpl implements SchedulerProvider {

    private static SchedulerProviderImpl instance;

    private SchedulerProviderImpl() {

    }

    /**
     * Being synchronized means two threads calling at once cannot both see null and build separate
     * instances.
     */
    public static synchronized SchedulerProviderImpl getInstance() {
        if (instance == null) {
            instance = new SchedulerProviderImpl();
        }
        return instance;
    }

    @Override
    public Scheduler computationScheduler() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler ioScheduler() {
        return Schedulers.io();
    }

    @Override
    public Scheduler mainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
