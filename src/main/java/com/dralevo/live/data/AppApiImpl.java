/*
 * Wraps an AppApi delegate as a process-wide singleton and forwards each call. Seven of the calls
 * add subscribeOn with the IO scheduler from SchedulerProvider, so their requests start off the
 * subscribing thread; the rest return the delegate's Observable unchanged. reportStatus also keeps
 * shared state: a list of distinct statuses, plus the last status reported and its time.
 * getRecentKeys, isCurrentQuery and getLastUpdateTime read that state back.
 */
package com.dralevo.live.data;

import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.ClientInfoEntity;
import com.dralevo.live.entity.CourseCardEntity;
import com.dralevo.live.entity.CourseClassifyEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.HomePageBannerEntity;
import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.entity.LoginEntity;
import com.dralevo.live.entity.SearchResultEntity;
import com.dralevo.live.entity.ServerUrlInfoEntity;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.entity.SystemConfigEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.entity.WXPrePayEntity;
import com.dralevo.live.entity.WxPayCheckEntity;
import com.dralevo.live.params.ClientInfoParams;
import com.dralevo.live.params.WxCheckParams;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * APP公用模块请求接口实现
 */
public class AppApiImpl implements AppApi {
    /**
     * Set once by getInstance and never cleared.
     */
    private static AppApiImpl instance = null;
    private AppApi appApi;
    private long cacheTime;
    private long lastRefreshTime = 0;
    @SuppressWarnings("all")
    private SchedulerProvider schedulerProvider;
    private long lastUpdateTime;
    private String lastQuery = "";
    private List<String> recentKeys;

    /**
     * Builds the instance on the first call only, checking again inside the class lock so two
     * racing first callers still create one; arguments to later calls are ignored.
     */
    public static AppApiImpl getInstance(AppApi appApi, SchedulerProvider schedulerProvider) {
        if (null == instance) {
            synchronized (AppApiImpl.class) {
                if (null == instance) {
                    instance = new AppApiImpl(appApi, schedulerProvider);
                }
            }
        }
        return instance;
    }

    private AppApiImpl(AppApi appApi, SchedulerProvider schedulerProvider) {
        this.appApi = appApi;
        this.schedulerProvider = schedulerProvider;
        recentKeys = new ArrayList<>();
    }

    public void resetTimestamp() {
        lastRefreshTime = 0;
    }

    /**
     * Hands out the live list, not a copy, so changes made by a caller alter what reportStatus
     * checks for duplicates.
     */
    public List<String> getRecentKeys() {
        return recentKeys;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * True only when query equals the status most recently passed to reportStatus; null always
     * gives false.
     */
    public boolean isCurrentQuery(String query) {
        return null != query && query.equals(lastQuery);
    }

    public void setCacheTime(long cacheTimeTmp) {
        this.cacheTime = cacheTimeTmp;
    }

    @Override
    public Observable<BaseEntity<ClientInfoEntity>> updateClientInfo(String deviceId, String package_code, ClientInfoParams params) {
        // subscribeOn moves the subscription, and so the request, onto the IO scheduler; the
        // result is also delivered on that thread unless the caller adds observeOn.
        return appApi.updateClientInfo(deviceId, package_code, params).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getLiveParams(String upload_type) {
        return appApi.getLiveParams(upload_type).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<LoginEntity>> login(String userName, String userPwd, String smsCode, String deviceId, String uuid, String device_token, String app_version, String phone_model) {
        return appApi.login(userName, userPwd, smsCode, deviceId, uuid, device_token, app_version, phone_model).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getAppConfig(String appKey) {
        return appApi.getAppConfig(appKey).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<ServerUrlInfoEntity>> getServerUrlInfo() {
        // No scheduler is applied here, so the work runs on whatever thread subscribes unless the
        // delegate sets one.
        return appApi.getServerUrlInfo();
    }


    @Override
    public Observable<BaseEntity<SystemConfigEntity>> getSystemConfig() {
        return appApi.getSystemConfig();
    }


    @Override
    public Observable<BaseEntity<CourseCardEntity>> getCourseCard(String course_id) {
        return appApi.getCourseCard(course_id);
    }

    @Override
    public Observable<BaseEntity<ShareInfoEntity>> getShareInfo(String course_id, String platform) {
        return appApi.getShareInfo(course_id, platform);
    }

    @Override
    public Observable<BaseEntity<WXPrePayEntity>> prepareWxPay(WxPrePayParams params) {
        return appApi.prepareWxPay(params).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<CourseMessageEntity>> getCourseMessages(String course_id, String page_count, String message_imid, String user_type, String message_type, String direction) {
        return appApi.getCourseMessages(course_id, page_count, message_imid, user_type, message_type, direction);
    }


    @Override
    public Observable<BaseEntity> reportStatus(String status) {
        // indexOf returns -1 only for a status not seen yet, so the list keeps each status once in
        // first-seen order: reporting a, b, a leaves [a, b].
        if (-1 == recentKeys.indexOf(status)) {
            recentKeys.add(status);
        }
        // The last status and its time are recorded when the Observable is built, before the
        // request runs, so they change even if the call later fails or is never subscribed.
        lastQuery = status;
        lastUpdateTime = System.currentTimeMillis();
        return appApi.reportStatus(status).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<VersionEntity>> checkVersion(String code) {
        return appApi.checkVersion(code).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<WxPayCheckEntity>> checkWxPay(WxCheckParams params) {
        // Returned without subscribeOn, unlike prepareWxPay, which does add the IO scheduler.
        return appApi.checkWxPay(params);
    }

    @Override
    public Observable<BaseEntity<Map<String,String>>> getUserSettings(String package_code) {
        return appApi.getUserSettings(package_code);
    }


    @Override
    public Observable<BaseEntity<SearchResultEntity>> search(String searchText, String type, int pageCount, String page_num) {
        return appApi.search(searchText, type, pageCount, page_num);
    }


    @Override
    public Observable<BaseEntity<CourseClassifyEntity>> getCourseClassify() {
        return appApi.getCourseClassify();
    }

    @Override
    public Observable<BaseEntity<HomePageBannerEntity>> getHomeBanners() {
        return appApi.getHomeBanners();
    }

    @Override
    public Observable<BaseEntity<HomePageRecommendEntity>> getHomeRecommend(int page, String userId, String token) {
        return appApi.getHomeRecommend(page, userId, token);
    }


}
