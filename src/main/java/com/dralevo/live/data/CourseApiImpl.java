/*
 * Wraps a CourseApi delegate as a process-wide singleton; every call is forwarded and given
 * subscribeOn with the IO scheduler. It also keeps a per-course cache of successful getCourseInfo
 * results and one shared lastRefreshTime. getCourseInfo drops a course's entry once that time is
 * more than a minute old, then stores fresh successes. saveCourse, updatePptList and resetCache
 * set the time back to zero so the next read discards the entry, and they also reset the timestamp
 * of the group API obtained from ServiceProvider.
 */
package com.dralevo.live.data;

import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseListenerEntity;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.LivingCourseEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.entity.ShopInfoEntity;
import com.dralevo.live.entity.WithdrawEntity;
import com.dralevo.live.params.EditPPTParams;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程模块请求接口实现
 */
public class CourseApiImpl implements CourseApi {

    /**
     * Set once by getInstance and never replaced.
     */
    private static CourseApiImpl instance = null;

    /**
     * The first call builds the instance under the class lock; later calls return it and ignore
     * their arguments.
     */
    public static CourseApiImpl getInstance(CourseApi courseApi, SchedulerProvider schedulerProvider) {
        if (null == instance) {
            synchronized (CourseApiImpl.class) {
                if (null == instance) {
                    instance = new CourseApiImpl(courseApi, schedulerProvider);
                }
            }
        }
        return instance;
    }

    private CourseApi courseApi;
    @SuppressWarnings("all")
    private SchedulerProvider schedulerProvider;
    /**
     * Keyed by course id; holds only responses whose isSuccess was true.
     */
    private HashMap<String, BaseEntity<CourseInfoEntity>> courseInfoCache;
    /**
     * One time in milliseconds shared by all course ids; zero means stale, so the next
     * getCourseInfo for any id drops its cached entry.
     */
    private long lastRefreshTime = 0;

    private CourseApiImpl(CourseApi courseApi, SchedulerProvider schedulerProvider) {
        this.courseApi = courseApi;
        this.schedulerProvider = schedulerProvider;
        courseInfoCache = new HashMap<>();
    }

    /**
     * Reads the cache only and sends no request; gives null when nothing is stored for the id or
     * getCourseInfo has dropped the entry.
     */
    public BaseEntity<CourseInfoEntity> getCachedCourseInfo(String courseId) {
        return courseInfoCache.get(courseId);
    }

    /**
     * Does not empty the cache itself; it only marks it stale, so each entry goes when
     * getCourseInfo next runs for its id.
     */
    public void resetCache() {
        lastRefreshTime = 0;
        ServiceProvider.getGroupApi().resetTimestamp();
    }


    @Override
    public Observable<BaseEntity<ShopInfoEntity>> getShopInfo(String package_code) {
        // Like every call here, subscribeOn puts the request on the IO scheduler; results are
        // delivered there unless the caller adds observeOn.
        return courseApi.getShopInfo(package_code).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity> updateCourseStatus(String shop_logo, String shop_name, String shop_remark) {
        return courseApi.updateCourseStatus(shop_logo, shop_name, shop_remark).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getCourses(int page, String package_code, String token) {
        return courseApi.getCourses(page, package_code, token).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<SeriesListEntity>> getSeriesList(int page, String package_code, String userId) {
        return courseApi.getSeriesList(page, package_code, userId).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<LivingCourseEntity>> getLivingCourse() {
        return courseApi.getLivingCourse().subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> saveCourseDetail(String title, String picture, String content, String image, String courseId, String userId, String author, String intro, String remark) {
        return courseApi.saveCourseDetail(title, picture, content, image, courseId, userId, author, intro, remark).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<CourseInfoEntity>> getCourseInfo(String courseId) {
        // Staleness is checked against the shared time. With the last success at 100000 ms and now
        // at 170000 ms, the gap of 70000 exceeds 60000 and the entry is dropped. A success for one
        // course renews the window for all courses.
        if (System.currentTimeMillis() - lastRefreshTime > 60 * 1000) {
            courseInfoCache.remove(courseId);
        }
        // The entry is dropped when this method is called, but the fresh one is stored only when
        // the response arrives, so in between getCachedCourseInfo gives null.
        return courseApi.getCourseInfo(courseId).subscribeOn(schedulerProvider.ioScheduler()).doOnNext(new Consumer<BaseEntity<CourseInfoEntity>>() {
            @Override
            public void accept(BaseEntity<CourseInfoEntity> entity) throws Exception {
                // A failed response is not cached and leaves lastRefreshTime as it was.
                if (entity.isSuccess()) {
                    courseInfoCache.put(courseId, entity);
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public Observable<BaseEntity<CourseDetailsEntity>> getCourseDetails(String course_id) {
        return courseApi.getCourseDetails(course_id).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(String courseId) {
        return courseApi.getSeriesDetail(courseId).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getCoursesByStatus(String token, int page, String package_code) {
        return courseApi.getCoursesByStatus(token, page, package_code).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> saveCourse(String id, String package_code, long code, String status, String token, String content, String token_uuid, String picture) {
        // The side effects run in doOnNext, on the thread the response arrives on, before the
        // subscriber sees it.
        return courseApi.saveCourse(id, package_code, code, status, token, content, token_uuid, picture).subscribeOn(schedulerProvider.ioScheduler()).doOnNext(new Consumer<BaseEntity<Map<String, String>>>() {
            @Override
            public void accept(BaseEntity<Map<String, String>> entity) throws Exception {
                if (entity.isSuccess()) {
                    // Posted on the default EventBus with the name COURSE_LIST_UPDATE and a null
                    // payload.
                    EventBus.getDefault().post(new EventEntity("COURSE_LIST_UPDATE", null));
                    // Marks the course info cache stale and resets the group API timestamp, the
                    // same as resetCache.
                    lastRefreshTime = 0;
                    ServiceProvider.getGroupApi().resetTimestamp();
                }
            }
        });
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getCourseSettings(String courseId) {
        return courseApi.getCourseSettings(courseId).subscribeOn(schedulerProvider.ioScheduler());
    }


    @Override
    public Observable<BaseEntity<Map<String, String>>> updatePptList(String localUid, List<EditPPTParams.PPTParams> pptInfos) {
        return courseApi.updatePptList(localUid, pptInfos).subscribeOn(schedulerProvider.ioScheduler()).doOnNext(new Consumer<BaseEntity<Map<String, String>>>() {
            @Override
            public void accept(BaseEntity<Map<String, String>> entity) throws Exception {
                // The same staleness reset as saveCourse, but no event is posted.
                if (entity.isSuccess()) {
                    lastRefreshTime = 0;
                    ServiceProvider.getGroupApi().resetTimestamp();
                }
            }
        });
    }

    @Override
    public Observable<BaseEntity<CourseListenerEntity>> getCourseListeners(String courseId, String userId, String type, String nickname) {
        return courseApi.getCourseListeners(courseId, userId, type, nickname).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> bindCourse(String courseId, String userId, String courseGroupId) {
        return courseApi.bindCourse(courseId, userId, courseGroupId).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> updateCourseInfo(String courseId, String userId, String picture, String flag, String token_uuid) {
        // No cache reset follows this update, unlike saveCourse and updatePptList.
        return courseApi.updateCourseInfo(courseId, userId, picture, flag, token_uuid).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity> updateCourseMeta(String courseId, String userId, String flag, String birthday, String token_uuid) {
        return courseApi.updateCourseMeta(courseId, userId, flag, birthday, token_uuid).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> setCourseStatus(String courseId, String userId, String flag) {
        return courseApi.setCourseStatus(courseId, userId, flag).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity> setCourseEnabled(String courseId, String userId, boolean enabled) {
        return courseApi.setCourseEnabled(courseId, userId, enabled).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> createCourse(String content, String banner, String pop, String flag, String full, String token_uuid) {
        return courseApi.createCourse(content, banner, pop, flag, full, token_uuid).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getCoursesByTime(String package_code, long endTime) {
        return courseApi.getCoursesByTime(package_code, endTime).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<CourseProfitEntity>> getCourseProfit(String id, String package_code, long time, String intervalType, String startTime) {
        return courseApi.getCourseProfit(id, package_code, time, intervalType, startTime).subscribeOn(schedulerProvider.ioScheduler());
    }

    @Override
    public Observable<BaseEntity<WithdrawEntity>> getWithdrawInfo() {
        // Forwarded unchanged apart from the IO scheduler, as with the other calls that have no
        // side effects.
        return courseApi.getWithdrawInfo().subscribeOn(schedulerProvider.ioScheduler());
    }
}
