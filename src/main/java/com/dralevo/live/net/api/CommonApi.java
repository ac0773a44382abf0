/*
 * Declares the common endpoints as Retrofit methods: login and phone checks, client and system
 * configuration, banners and recommendations, course cards, messages and search, sharing and
 * upload tokens, and WeChat prepay and payment checks. Each returns an RxJava Observable of
 * BaseEntity with a typed payload; a raw BaseEntity leaves the payload untyped. Paths have no
 * leading slash, so they resolve under the base URL that RetrofitManager builds from baseUrl and
 * urlTag. @Query values are appended to the URL, @Path values replace the braced segment, and
 * @Body objects go out as JSON through the manager's Gson.
 */
package com.dralevo.live.net.api;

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

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommonApi {

    /**
     * 登录
     */
    @POST("common/login")
    Observable<BaseEntity<LoginEntity>> login(@Body Map<String, String> map);

    //更换绑定手机
    @PUT("bind/phone")
    Observable<BaseEntity<Map<String,String>>> bindPhone(@Body Map<String, String> map);


    //判断手机是否注册
    @GET("common/isphone")
    Observable<BaseEntity<Map<String, String>>> checkPhoneRegistered(@Query("phone_num") String phoneNum);

    //提交客户端信息
    @POST("common/client/information")
    Observable<BaseEntity<ClientInfoEntity>> postClientInfo(@Body ClientInfoParams newInstance);

    /**
     * 获取系统配置
     */
    @GET("common/systemConfig")
    Observable<BaseEntity<SystemConfigEntity>> getSystemConfig();


    /**
     * 获取课程分类信息
     */
    @GET("common/classifyInfo")
    Observable<BaseEntity<CourseClassifyEntity>> getCourseClassify();

    /**
     * 获取服务器端访问地址信息
     */
    @GET("common/serverUrlInfo")
    Observable<BaseEntity<ServerUrlInfoEntity>> getServerUrlInfo();


    /**
     * 获取banner图信息
     */
    @GET("common/banner")
    Observable<BaseEntity<HomePageBannerEntity>> getHomeBanners();

    /**
     * 发送验证码
     */
    @GET("common/sendVerificationCode")
    Observable<BaseEntity> sendVerificationCode(@Query("phone") String phone);

    /**
     * 客户端版本
     */
    @GET("common/client/version")
    Observable<BaseEntity<VersionEntity>> getClientVersion(@Query("plateform") String platefrom);

    /**
     * 查询完整课程卡片信息
     */
    @GET("common/courses/{course_id}/card")
    Observable<BaseEntity<CourseCardEntity>> getCourseCard(@Path("course_id") String course_id);

    /**
     * 课程弹幕消息
     */
    @GET("common/courses/{course_id}/messages")
    Observable<BaseEntity<CourseMessageEntity>> getCourseMessages(@Path("course_id") String course_id,
                                                                  @Query("page_count") String page_count,
                                                                  @Query("message_imid") String message_imid,
                                                                  @Query("user_type") String user_type,
                                                                  @Query("message_type") String message_type,
                                                                  @Query("direction") String direction);

    /**
     * 搜索
     *
     * @param searchText 搜索内容
     * @param type       搜索类型
     */
    @GET("common/search")
    Observable<BaseEntity<SearchResultEntity>> search(@Query("search_text") String searchText,
                                                      @Query("search_type") String type,
                                                      @Query("page_count") int pageCount,
                                                      @Query("page_num") String page_num);

    /**
     * 分享页面信息获取
     */
    @GET("common/share")
    Observable<BaseEntity<ShareInfoEntity>> getShareInfo(@Query("query_type") String course_id, @Query("id") String id);

    /**
     * 获取上传凭证
     */
    @GET("common/upload/token")
    Observable<BaseEntity<Map<String, String>>> getUploadToken(@Query("upload_type") String upload_type);


    /**
     * 获取微信支付预占位信息
     */
    @POST("common/payment/weixin/bill")
    Observable<BaseEntity<WXPrePayEntity>> createWxPrepay(@Body WxPrePayParams wxPayParams);


    /**
     * 微信支付验证
     */
    @POST("common/payment/weixin/check")
    Observable<BaseEntity<WxPayCheckEntity>> checkWxPayment(@Body WxCheckParams wxPayParams);

    /**
     * 主页推荐课程
     */
    @GET("common/recommendCourse")
    Observable<BaseEntity<HomePageRecommendEntity>> getRecommendCourses(@Query("page_count") int page_count,
                                                                        @Query("course_id") String course_id,
                                                                        @Query("live_course_status") String live_course_status);

}
