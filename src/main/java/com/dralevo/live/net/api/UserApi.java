/*
 * Declares user endpoints as Retrofit methods: profile query and update, withdrawal requests,
 * withdrawal records and income details, joining courses and series, and listing the user's
 * courses and series. Every request carries the access_token header that RetrofitManager reads
 * from the user info cache at send time.
 */
package com.dralevo.live.net.api;

import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.entity.ShopIncomeListEntity;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.entity.WithdrawRecordEntity;
import com.dralevo.live.params.JoinCourseParams;
import com.dralevo.live.params.UserInfoParams;
import com.dralevo.live.params.WithdrawParams;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getWithdrawRecords binds its position argument to page_count and its page_count argument to
 * create_time, so pass values by the annotation keys. The record status strings it returns match
 * WithdrawRecordEntity's three constants.
 */
public interface UserApi {

    /**
     * 更新用户数据
     */
    @PUT("edit/user")
    Observable<BaseEntity> updateUserInfo(@Body UserInfoParams resetPasswordEntity);

    /**
     * 提现
     */
    @POST("user/withdraw")
    Observable<BaseEntity> withdraw(@Body WithdrawParams noticeEntity);


    /**
     * 查询用户
     */
    @GET("query/user")
    Observable<BaseEntity<UserInfoEntity>> getUserInfo(@Query("query_type") String type);

    /**
     * The course id goes in the path and JoinCourseParams in the JSON body, as joinSeries does
     * with a map; a null courseId makes Retrofit throw before any request.
     */
    @PUT("user/study/courses/{course_id}")
    Observable<BaseEntity<Map<String, String>>> joinCourse(@Path("course_id") String courseId, @Body JoinCourseParams params);

    /**
     * 获取用户的课程
     */
    @GET("user/courses")
    Observable<BaseEntity<CoursesEntity>> getUserCourses(@Query("page_count") long type,
                                                         @Query("course_id") String course_id,
                                                         @Query("live_course_status") String course_status,
                                                         @Query("classify_id") String classify_id,
                                                         @Query("series_id") String series_id);

    /**
     * 用户所有的专辑
     */
    @GET("user/series")
    Observable<BaseEntity<SeriesListEntity>> getUserSeries(@Query("page_count") long page_count,
                                                           @Query("series_id") String series_id);

    //获取收益明细
    @GET("user/record/income/details")
    Observable<BaseEntity<ShopIncomeListEntity>> getIncomeDetails(@Query("page_count") int page, @Query("position") String position);


    /**
     * 获取提现记录
     */
    @GET("user/withdraw/list")
    Observable<BaseEntity<WithdrawRecordEntity>> getWithdrawRecords(@Query("page_count") String position,
                                                                    @Query("create_time") String page_count);


    /**
     * 加入专辑
     */
    @PUT("user/study/series/{series_id}")
    Observable<BaseEntity> joinSeries(@Path("series_id") String seriesId, @Body Map<String, String> params);



}
