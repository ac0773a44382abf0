/*
 * Declares shop and lecturer endpoints as Retrofit methods: shop, series and guest course lists;
 * shop, series and course details; creating and editing courses, series, documents and the shop
 * itself; course students and profits; listing changes; and the withdrawal page summary. The list
 * endpoints take a page_count together with an id or position argument. Writes use PUT or POST
 * with a JSON body taken from a Map or params object, except updateCourse, which sends only a path
 * id.
 */
package com.dralevo.live.net.api;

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

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Most paths start with shop/, but getCourseProfits uses lecturer/ and getWithdrawInfo uses user/;
 * all resolve against the single base URL chosen by the urlTag given to RetrofitManager. Java
 * parameter names often differ from the keys sent. getShopInfo's classify_id fills shop_id,
 * getShopCourses' type fills page_count and its course_status fills is_live, and getCourseProfits'
 * serialId fills profit_type. page_count is declared as int, long or String depending on the
 * method; Retrofit sends each in its string form.
 */
public interface ShopApi {

    /**
     * 课程主播获取正在上课的课堂信息
     */
    @GET("shop/waiting_live_course")
    Observable<BaseEntity<LivingCourseEntity>> getWaitingLiveCourse();

    /**
     * 店铺课程
     *
     * @param course_status 课程状态
     */
    @GET("shop/courses")
    Observable<BaseEntity<CoursesEntity>> getShopCourses(@Query("page_count") int type, @Query("shop_id") String shop_id,
                                                         @Query("is_live") String course_status, @Query("last_course_id") String last_course_id);

    /**
     * 获取店铺信息
     */
    @GET("shop/shops/{shop_id}")
    Observable<BaseEntity<ShopInfoEntity>> getShopInfo(@Path("shop_id") String classify_id);

    /**
     * 获取专辑课程列表
     */

    @GET("shop/series/{series_id}/courses")
    Observable<BaseEntity<CoursesEntity>> getSeriesCourses(@Path("series_id") String series_id,
                                                           @Query("page_count") int page,
                                                           @Query("last_course_id") String course_id);

    /**
     * 公开课列表
     */
    @GET("shop/guest/courses")
    Observable<BaseEntity<CoursesEntity>> getGuestCourses(@Query("course_id") String course_id,
                                                          @Query("page_count") long page_count);

    /**
     * 专辑列表
     *
     * @param serialId 专辑ID
     */
    @GET("shop/series")
    Observable<BaseEntity<SeriesListEntity>> getSeriesList(@Query("shop_id") String shop_id,
                                                           @Query("page_count") long page,
                                                           @Query("last_course_id") String serialId,
                                                           @Query("is_live") String type);

    /**
     * 专辑详情
     *
     * @param seriesId 专辑id
     */
    @GET("shop/series/{series_id}")
    Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(@Path("series_id") String seriesId);

    /**
     * 编辑文档
     */
    @PUT("shop/courses/{course_id}/ppts")
    Observable<BaseEntity<Map<String, String>>> editPPTs(@Path("course_id") String courseId, @Body EditPPTParams params);


    /**
     * 获取课程收益
     */
    @GET("lecturer/profits/{course_id}")
    Observable<BaseEntity<CourseProfitEntity>> getCourseProfits(@Path("course_id") String courseId,
                                                                @Query("shop_id") String shopId,
                                                                @Query("page_count") long page,
                                                                @Query("position") String position,
                                                                @Query("profit_type") String serialId);

    /**
     * 课程用户
     */
    @GET("shop/courses/{course_id}/students")
    Observable<BaseEntity<CourseListenerEntity>> getCourseStudents(@Path("course_id") String course_id,
                                                                   @Query("student_pos") String student_pos,
                                                                   @Query("page_count") String page,
                                                                   @Query("data_source") String dataSource);

    /**
     * 编辑专辑
     */
    @PUT("shop/series/{course_id}/course")
    Observable<BaseEntity<Map<String, String>>> editSeriesCourse(@Path("course_id") String course_id, @Body Map<String, String> params);

    //修改店铺信息
    @POST("shop/edit")
    Observable<BaseEntity> editShop(@Body Map<String, String> params);

    /**
     * 获取提现页面信息
     */
    @GET("user/gains")
    Observable<BaseEntity<WithdrawEntity>> getWithdrawInfo();

    @PUT("shop/courses/{course_id}")
    Observable<BaseEntity<Map<String, String>>> updateCourse(@Path("course_id") String course_id);

    /**
     * 创建课程（提交新课程信息）
     */
    @POST("shop/courses")
    Observable<BaseEntity<Map<String, String>>> createCourse(@Body Map<String, String> params);

    /**
     * 查看课程详情
     */
    @GET("shop/courses/{course_id}")
    Observable<BaseEntity<CourseDetailsEntity>> getCourseDetails(@Path("course_id") String course_id);


    /**
     * 修改课程信息
     */
    @PUT("shop/courses")
    Observable<BaseEntity<Map<String, String>>> updateCourses(@Body Map<String, String> params);

    /**
     * 上下架课程
     */
    @PUT("shop/updown")
    Observable<BaseEntity<Map<String, String>>> updateShopUpDown(@Body Map<String, String> params);


    /**
     * 查看课程主页
     */
    @GET("shop/courses/{course_id}/info")
    Observable<BaseEntity<CourseInfoEntity>> getCourseInfo(@Path("course_id") String course_id);

    /**
     * 创建专辑
     */
    @POST("shop/series")
    Observable<BaseEntity<Map<String, String>>> createSeries(@Body Map<String, String> params);

    //编辑专辑
    @PUT("shop/series")
    Observable<BaseEntity> updateSeries(@Body Map<String, String> params);

    /**
     * 编辑专辑课程
     */
    @PUT("shop/series/course")
    Observable<BaseEntity<Map<String, String>>> updateSeriesCourse(@Body Map<String, String> params);

    //创建公开课
    @POST("shop/course/guest")
    Observable<BaseEntity> createGuestCourse(@Body Map<String, String> params);
}
