package com.dralevo.live.util;

import com.dralevo.live.data.AppApiImpl;
import com.dralevo.live.data.AudioServiceImpl;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.data.UserApiImpl;
import com.dralevo.live.local.AudioStateRepo;
import com.dralevo.live.remote.CommonApiImpl;
import com.dralevo.live.remote.ShopApiImpl;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.util.scheduler.SchedulerProviderImpl;

/**
 * Where screens get their repositories: each data/*Impl wraps its server source (remote/*Impl,
 * over the Retrofit services of net/api) or local source, with the app's schedulers.
 */
public class ServiceProvider {

    /**
     * Every repository below gets this same scheduler provider.
     */
    public static SchedulerProvider getHttpHelper() {
        return SchedulerProviderImpl.getInstance();
    }

    /**
     * Each call goes through getInstance, so callers share whatever instance that returns.
     */
    public static AppApiImpl getGroupApi() {
        return AppApiImpl.getInstance(CommonApiImpl.getInstance(), getHttpHelper());
    }

    public static CourseApiImpl getLiveApi() {
        return CourseApiImpl.getInstance(ShopApiImpl.getInstance(), getHttpHelper());
    }

    public static UserApiImpl getUserApi() {
        // Fully qualified because data.UserApiImpl is imported under the same simple name.
        return UserApiImpl.getInstance(com.dralevo.live.remote.UserApiImpl.getInstance(), getHttpHelper());
    }

    public static AudioServiceImpl getCourseApi() {
        return AudioServiceImpl.getInstance(AudioStateRepo.getInstance(), getHttpHelper());
    }
}
