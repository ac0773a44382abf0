/*
 * Declares the app-wide remote calls. Each returns an RxJava Observable that emits a BaseEntity
 * envelope, typed with a payload entity or a string map, or left raw for reportStatus. AppApiImpl
 * implements this same interface by forwarding every call to another AppApi it holds, so a method
 * added here needs a matching forwarding method there.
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

import io.reactivex.Observable;

import java.util.Map;

/**
 * APP公用模块请求接口定义
 */
public interface AppApi {
    Observable<BaseEntity<ServerUrlInfoEntity>> getServerUrlInfo();

    /**
     * page is an int here, while search takes its page number as a String.
     */
    Observable<BaseEntity<HomePageRecommendEntity>> getHomeRecommend(int page, String userId, String token);

    Observable<BaseEntity<WxPayCheckEntity>> checkWxPay(WxCheckParams params);

    Observable<BaseEntity<WXPrePayEntity>> prepareWxPay(WxPrePayParams params);
    /**
     * Sits beside the payment calls but takes an upload type and returns a plain string map.
     */
    Observable<BaseEntity<Map<String, String>>> getLiveParams(String upload_type);

    Observable<BaseEntity<ShareInfoEntity>> getShareInfo(String courseId, String platform);

    /**
     * The two paging values differ in type: pageCount is an int and page_num is a String.
     */
    Observable<BaseEntity<SearchResultEntity>> search(String searchText, String type, int pageCount, String page_num);

    Observable<BaseEntity<ClientInfoEntity>> updateClientInfo(String deviceId, String package_code, ClientInfoParams params);

    /**
     * message_imid and direction page through messages relative to a known message id.
     */
    Observable<BaseEntity<CourseMessageEntity>> getCourseMessages(String course_id, String page_count, String message_imid, String user_type, String message_type, String direction);

    /**
     * All eight arguments are Strings, so the compiler cannot catch a swapped pair; callers must
     * keep this exact order.
     */
    Observable<BaseEntity<LoginEntity>> login(String userName, String userPwd, String smsCode, String deviceId, String uuid, String device_token, String app_version, String phone_model);

    Observable<BaseEntity<SystemConfigEntity>> getSystemConfig();

    /**
     * The result comes back as a string map rather than a typed entity.
     */
    Observable<BaseEntity<Map<String, String>>> getAppConfig(String platform);

    Observable<BaseEntity<CourseClassifyEntity>> getCourseClassify();

    Observable<BaseEntity<CourseCardEntity>> getCourseCard(String course_id);

    Observable<BaseEntity<HomePageBannerEntity>> getHomeBanners();

    /**
     * Returns BaseEntity without a payload type, so callers get only the envelope.
     */
    Observable<BaseEntity> reportStatus(String status);

    Observable<BaseEntity<VersionEntity>> checkVersion(String code);

    Observable<BaseEntity<Map<String,String>>> getUserSettings(String package_code);
}
