/*
 * Puts the RxJava 2 schedulers for CPU work, blocking I/O and the Android main thread behind one
 * interface.
 */
package com.dralevo.live.util.scheduler;

import io.reactivex.Scheduler;

/**
 * RxJava2 Scheduler class provider
 */

public interface SchedulerProvider {

    Scheduler computationScheduler();

    Scheduler ioScheduler();

    Scheduler mainThreadScheduler();

}
