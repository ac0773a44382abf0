/*
 * Wraps a UserApi delegate as a process-wide singleton and forwards every call unchanged. The only
 * addition is subscribeOn with the IO scheduler, so each request is subscribed off the calling
 * thread. It keeps no state beyond the two references set at construction.
 */
package com.dralevo.live.data;

import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.entity.ShopIncomeListEntity;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.entity.WithdrawRecordEntity;
import com.dralevo.live.params.JoinCourseParams;
import com.dralevo.live.params.UserInfoParams;
import com.dralevo.live.params.WithdrawParams;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 用户模块请求接口实现
 */
public class UserApiImpl implements UserApi {

    /**
     * Built inside getInstance's class lock on the first call.
     */
    private static UserApiImpl instance = null;

    /**
     * Created once; later arguments are ignored.
     */
    public static UserApiImpl getInstance(UserApi userApi, SchedulerProvider schedulerProvider) {
        if (null == instance) {
            synchronized (UserApiImpl.class) {
                if (null == instance) {
                    instance = new UserApiImpl(userApi, schedulerProvider);
                }
            }
        }
        return instance;
    }

    /**
     * This delegate does all the work; this class adds threading only.
     */
    private UserApi userApi;
    @SuppressWarnings("all")
    private SchedulerProvider schedulerProvider;

    private UserApiImpl(UserApi userApi, SchedulerProvider schedulerProvider) {
        this.userApi = userApi;
        this.schedulerProvider = schedulerProvider;
    }


    @Override
    public Observable<BaseEntity<CoursesEntity>> getMyCourses(long tag, String time, String intervalType, String type, String package_code) {
        // subscribeOn shifts the request to the IO scheduler; delivery stays there unless the
        // caller adds observeOn.
        return userApi.getMyCourses(tag, time, intervalType, type, package_code).subscribeOn(schedulerProvider.ioScheduler());
    }


    @Override
    public Observable<BaseEntity<SeriesListEntity>> getMySeries(int page, String token) {
        return userApi.getMySeries(page, token).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> joinCourse(String courseId, JoinCourseParams params) {

        // courseId and params pass through untouched; no result is inspected here.
        return userApi.joinCourse(courseId, params).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity> bindAccount( String type,String pushToken) {
        // The argument order, type then pushToken, is kept as given.
        return userApi.bindAccount(type,pushToken).subscribeOn(schedulerProvider.ioScheduler());
    }

    /**
     * The second argument, named token here, is passed to the interface's second parameter, which
     * is declared there as package_code; the value goes through as given.
     */
    @Override
    public Observable<BaseEntity<ShopIncomeListEntity>> getShopIncome(int page, String token) {
        return userApi.getShopIncome(page, token).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<UserInfoEntity>> getUserInfo() {
        return userApi.getUserInfo().subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity> updateUserInfo(UserInfoParams params) {
        return userApi.updateUserInfo(params).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity> applyWithdraw(WithdrawParams params) {
        // Returns only the envelope; the result carries no payload type.
        return userApi.applyWithdraw(params).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<WithdrawRecordEntity>> getWithdrawRecords(String token, String type) {
        // type is passed as the interface's second parameter, which is declared there as userId.
        return userApi.getWithdrawRecords(token, type).subscribeOn(schedulerProvider.ioScheduler());
    }
}
