/*
 * Implements AppApi on top of a Retrofit CommonApi service bound to the qingning-common-server/
 * path. Each method turns its arguments into the shape the service call takes. Most pass arguments
 * straight through, while updateClientInfo fills fields on the given params object and login and
 * getAppConfig build string maps. Each returns the service's Observable untouched, so requests go
 * out only when subscribed and threading is left to the caller.
 */
package com.dralevo.live.remote;

import android.text.TextUtils;

import com.dralevo.live.MyApplication;
import com.dralevo.live.data.AppApi;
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
import com.dralevo.live.net.RetrofitManager;
import com.dralevo.live.net.api.CommonApi;
import com.dralevo.live.params.ClientInfoParams;
import com.dralevo.live.params.WxCheckParams;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.util.PriceUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CommonApiImpl implements AppApi {

    private static CommonApiImpl instance;
    private final CommonApi commonService;

    /**
     * Builds the service once for the qingning-common-server/ path; every call in this class goes
     * through it.
     */
    private CommonApiImpl() {
        commonService = RetrofitManager.getInstance().getService(CommonApi.class, "qingning-common-server/");
    }

    public static CommonApiImpl getInstance() {
        if (instance == null) {
            synchronized (CommonApiImpl.class) {
                if (instance == null) {
                    instance = new CommonApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<BaseEntity<ClientInfoEntity>> updateClientInfo(String courseId, String status, ClientInfoParams clientInfoParams) {
        // Writes into the caller's params object, so status and the fixed plateform value "1"
        // remain set on it after the call.
        clientInfoParams.status = status;
        clientInfoParams.plateform = "1";
        return commonService.postClientInfo(clientInfoParams);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getLiveParams(String upload_type) {
        return commonService.getUploadToken(upload_type);
    }

    @Override
    public Observable<BaseEntity<LoginEntity>> login(String login_id, String login_type, String certification, String refresh_token, String avatar_address, String nick_name, String server_url_update_time, String gender) {
        Map<String, String> params = new HashMap<>();
        params.put("login_id", login_id);
        params.put("login_type", login_type);
        params.put("certification", certification);
        // Optional fields are sent only when non-empty, since TextUtils.isEmpty is true for null
        // and ""; login_id, login_type and certification are always put as given.
        if (!TextUtils.isEmpty(refresh_token)) {
            params.put("refresh_token", refresh_token);
        }
        if (!TextUtils.isEmpty(avatar_address)) {
            params.put("avatar_address", avatar_address);
        }
        if (!TextUtils.isEmpty(nick_name)) {
            params.put("nick_name", nick_name);
        }
        if (!TextUtils.isEmpty(server_url_update_time)) {
            params.put("server_url_update_time", server_url_update_time);
        }
        if (!TextUtils.isEmpty(gender)) {
            params.put("gender", gender);
        }
        // The device id is added on every login, read through the application instance at call
        // time.
        params.put("device_id", PriceUtil.getDeviceId(MyApplication.getInstance()));
        return commonService.login(params);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getAppConfig(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // Sends the code as the map's only entry, under the key "code", through the service's
        // bindPhone call.
        return commonService.bindPhone(params);
    }

    @Override
    public Observable<BaseEntity<ServerUrlInfoEntity>> getServerUrlInfo() {
        return commonService.getServerUrlInfo();
    }

    @Override
    public Observable<BaseEntity<SystemConfigEntity>> getSystemConfig() {
        return commonService.getSystemConfig();
    }

    @Override
    public Observable<BaseEntity<CourseCardEntity>> getCourseCard(String course_id) {
        return commonService.getCourseCard(course_id);
    }

    @Override
    public Observable<BaseEntity<ShareInfoEntity>> getShareInfo(String courseId, String shareType) {
        return commonService.getShareInfo(courseId, shareType);
    }

    @Override
    public Observable<BaseEntity<CourseMessageEntity>> getCourseMessages(String course_id, String page_count, String message_imid, String user_type, String message_type, String direction) {
        return commonService.getCourseMessages(course_id, page_count, message_imid, user_type, message_type, direction);
    }

    @Override
    public Observable<BaseEntity<WXPrePayEntity>> prepareWxPay(WxPrePayParams wxPrePayParams) {
        return commonService.createWxPrepay(wxPrePayParams);
    }

    @Override
    public Observable<BaseEntity> reportStatus(String status) {
        // The status string is the sole argument of the service's sendVerificationCode call.
        return commonService.sendVerificationCode(status);
    }

    @Override
    public Observable<BaseEntity<VersionEntity>> checkVersion(String appVersion) {
        return commonService.getClientVersion(appVersion);
    }

    @Override
    public Observable<BaseEntity<WxPayCheckEntity>> checkWxPay(WxCheckParams checkParams) {
        return commonService.checkWxPayment(checkParams);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getUserSettings(String phone) {
        // Forwards the phone value to checkPhoneRegistered and returns its map response.
        return commonService.checkPhoneRegistered(phone);
    }

    @Override
    public Observable<BaseEntity<SearchResultEntity>> search(String searchText, String type, int pageCount, String page_num) {
        // pageCount stays an int and page_num a string; both pass to the service unchanged.
        return commonService.search(searchText, type, pageCount, page_num);
    }

    @Override
    public Observable<BaseEntity<CourseClassifyEntity>> getCourseClassify() {
        return commonService.getCourseClassify();
    }

    @Override
    public Observable<BaseEntity<HomePageBannerEntity>> getHomeBanners() {
        return commonService.getHomeBanners();
    }

    @Override
    public Observable<BaseEntity<HomePageRecommendEntity>> getHomeRecommend(int type, String page, String page_size) {
        // type stays an int for the service, while page and page_size are forwarded as strings.
        return commonService.getRecommendCourses(type, page, page_size);
    }
}
