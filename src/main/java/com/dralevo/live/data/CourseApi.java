/*
 * Declares the course and shop calls: listing courses by page, status or time; reading course,
 * series and profit details; and creating, saving or updating courses and slide lists. Each
 * returns an Observable of a BaseEntity, typed by an entity or a string map, or left raw for calls
 * that only report success. CourseApiImpl forwards all of them and adds caching and refresh side
 * effects to a few.
 */
package com.dralevo.live.data;

import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseListenerEntity;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.LivingCourseEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.entity.ShopInfoEntity;
import com.dralevo.live.entity.WithdrawEntity;
import com.dralevo.live.params.EditPPTParams;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 课程模块请求接口定义
 */
public interface CourseApi {

    Observable<BaseEntity<LivingCourseEntity>> getLivingCourse();

    /**
     * The argument order differs from getCoursesByStatus, which puts token first; both take page
     * as an int.
     */
    Observable<BaseEntity<CoursesEntity>> getCourses(int page, String package_code, String token);

    Observable<BaseEntity<ShopInfoEntity>> getShopInfo(String package_code);

    Observable<BaseEntity<CoursesEntity>> getCoursesByStatus(String token, int page, String package_code);

    /**
     * endTime is a long, unlike the String startTime taken by getCourseProfit.
     */
    Observable<BaseEntity<CoursesEntity>> getCoursesByTime(String package_code, long endTime);

    Observable<BaseEntity<CourseProfitEntity>> getCourseProfit(String id, String package_code, long time, String intervalType, String startTime);

    /**
     * code is a long among seven Strings; in CourseApiImpl a successful save also posts a course
     * list update event.
     */
    Observable<BaseEntity<Map<String, String>>> saveCourse(String id, String package_code, long code, String status, String token, String content, String token_uuid, String picture);

    /**
     * 更新课程状态
     * @param shop_logo 店铺logo
     * @param shop_name 店铺名称
     * @param shop_remark 店铺简介
     */
    Observable<BaseEntity> updateCourseStatus(String shop_logo, String shop_name, String shop_remark);

    Observable<BaseEntity<CourseListenerEntity>> getCourseListeners(String courseId, String userId, String type, String nickname);

    Observable<BaseEntity<Map<String,String>>> updateCourseInfo(String courseId, String userId, String picture, String flag, String token_uuid);

    Observable<BaseEntity<Map<String,String>>> createCourse(String content, String banner, String pop, String flag, String full, String token_uuid);

    Observable<BaseEntity<Map<String,String>>> saveCourseDetail(String title, String picture, String content, String image, String courseId, String userId, String author, String intro, String remark);

    /**
     * enabled is passed as a boolean, while setCourseStatus takes its flag as a String.
     */
    Observable<BaseEntity> setCourseEnabled(String courseId, String userId, boolean enabled);

    /**
     * Sends the whole slide list in one call, with each entry as an EditPPTParams.PPTParams; in
     * CourseApiImpl a success also clears the refresh time.
     */
    Observable<BaseEntity<Map<String, String>>> updatePptList(String localUid, List<EditPPTParams.PPTParams> pptInfos);

    Observable<BaseEntity<WithdrawEntity>> getWithdrawInfo();

    Observable<BaseEntity<SeriesListEntity>> getSeriesList(int page, String package_code, String userId);

    /**
     * CourseApiImpl caches successful results of this call per course id.
     */
    Observable<BaseEntity<CourseInfoEntity>> getCourseInfo(String courseId);

    Observable<BaseEntity<Map<String,String>>> bindCourse(String courseId, String userId, String courseGroupId);

    Observable<BaseEntity> updateCourseMeta(String courseId, String userId, String flag, String birthday, String token_uuid);

    Observable<BaseEntity<CourseDetailsEntity>> getCourseDetails(String course_id);

    Observable<BaseEntity<Map<String, String>>> setCourseStatus(String courseId, String userId,String flag);

    Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(String courseId);

    Observable<BaseEntity<Map<String,String>>> getCourseSettings(String courseId);
}
