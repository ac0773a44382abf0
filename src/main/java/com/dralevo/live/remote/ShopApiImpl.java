/*
 * Implements CourseApi over a Retrofit ShopApi service bound to the qingning-shop-server/ path,
 * covering shop, course, series, guest and earnings requests. Write methods gather fields into
 * string maps and add fixed flags. They leave optional fields out by one of two tests: a null
 * check still sends an empty string, while TextUtils.isEmpty drops both null and "". Read methods
 * forward their arguments unchanged, and each method returns the service's Observable, so no
 * request is made until it is subscribed.
 */
package com.dralevo.live.remote;

import android.text.TextUtils;

import com.dralevo.live.data.CourseApi;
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
import com.dralevo.live.net.RetrofitManager;
import com.dralevo.live.net.api.ShopApi;
import com.dralevo.live.params.EditPPTParams;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopApiImpl implements CourseApi {

    private static ShopApiImpl instance;
    private final ShopApi shopService;

    private ShopApiImpl() {
        shopService = RetrofitManager.getInstance().getService(ShopApi.class, "qingning-shop-server/");
    }

    public static ShopApiImpl getInstance() {
        if (instance == null) {
            synchronized (ShopApiImpl.class) {
                if (instance == null) {
                    instance = new ShopApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<BaseEntity<ShopInfoEntity>> getShopInfo(String shop_id) {
        return shopService.getShopInfo(shop_id);
    }

    @Override
    public Observable<BaseEntity> updateCourseStatus(String shop_logo, String shop_name, String shop_remark) {
        Map<String, String> params = new HashMap<>();
        // Each shop field is sent only when non-empty; with all three empty the map goes out
        // empty.
        if (!TextUtils.isEmpty(shop_logo)) {
            params.put("shop_logo", shop_logo);
        }
        if (!TextUtils.isEmpty(shop_name)) {
            params.put("shop_name", shop_name);
        }
        if (!TextUtils.isEmpty(shop_remark)) {
            params.put("shop_remark", shop_remark);
        }
        return shopService.editShop(params);
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getCourses(int query_status, String page, String pageSize) {
        // query_type is fixed to "1" and passed third, between page and pageSize.
        String query_type = "1";
        return shopService.getShopCourses(query_status, page, query_type, pageSize);
    }

    @Override
    public Observable<BaseEntity<SeriesListEntity>> getSeriesList(int query_status, String page, String pageSize) {
        // updown is fixed to "1"; the service takes page, query_status, pageSize, updown in that
        // order.
        String updown = "1";
        return shopService.getSeriesList(page, query_status, pageSize, updown);
    }

    @Override
    public Observable<BaseEntity<LivingCourseEntity>> getLivingCourse() {
        return shopService.getWaitingLiveCourse();
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> saveCourseDetail(String course_title, String live_start_time, String course_type, String course_price, String course_password, String course_img, String classify_id, String series_id, String updown) {
        Map<String, String> _params = new HashMap<>();
        _params.put("course_title", course_title);
        _params.put("live_start_time", live_start_time);
        _params.put("course_type", course_type);
        // goods_type is always sent as "0".
        _params.put("goods_type", "0");
        _params.put("course_price", course_price);
        _params.put("classify_id", classify_id);
        _params.put("series_id", series_id);
        // a course outside a series uses course_updown, inside a series series_course_updown
        if (TextUtils.isEmpty(series_id)) {
            // For example, series_id null or "" puts course_updown, while series_id "s9" puts
            // series_course_updown; series_id itself is put either way.
            _params.put("course_updown", updown);
        } else {
            _params.put("series_course_updown", updown);
        }
        // A null test, not isEmpty: an empty password is still sent, and only null leaves the key
        // out.
        if (null != course_password) {
            _params.put("course_password", course_password);
        }
        _params.put("course_image", course_img);

        return shopService.createCourse(_params);
    }

    @Override
    public Observable<BaseEntity<CourseInfoEntity>> getCourseInfo(String course_id) {
        return shopService.getCourseInfo(course_id);
    }

    @Override
    public Observable<BaseEntity<CourseDetailsEntity>> getCourseDetails(String course_id) {
        return shopService.getCourseDetails(course_id);
    }

    @Override
    public Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(String series_id) {
        return shopService.getSeriesDetail(series_id);
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getCoursesByStatus(String seriesId, int query_status, String pageSize) {

        return shopService.getSeriesCourses(seriesId, query_status, pageSize);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> saveCourse(String course_id, String course_title, long live_start_time, String course_remark, String course_img, String course_password, String live_course_status, String update_time) {

        Map<String, String> _params = new HashMap<>();
        _params.put("course_id", course_id);
        _params.put("course_title", course_title);
        // Zero leaves the key out; any other value is sent as its decimal text, so 1500000000000
        // becomes "1500000000000".
        if (live_start_time != 0) {
            _params.put("live_start_time", "" + live_start_time);
        }
        // Remark and image are put even when null, unlike the password below.
        _params.put("course_remark", course_remark);
        _params.put("course_image", course_img);
        if (null != course_password) {
            _params.put("course_password", course_password);
        }
        _params.put("live_course_status", live_course_status);
        _params.put("update_time", update_time);

        return shopService.updateCourses(_params);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> getCourseSettings(String course_id) {
        // Forwards course_id to the service's updateCourse call and returns its map response.
        return shopService.updateCourse(course_id);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> updatePptList(String course_id, List<EditPPTParams.PPTParams> pptParamses) {

        // The list is wrapped in EditPPTParams, which the service takes alongside course_id.
        EditPPTParams _params = new EditPPTParams(pptParamses);

        return shopService.editPPTs(course_id, _params);
    }

    @Override
    public Observable<BaseEntity<CourseListenerEntity>> getCourseListeners(String course_id, String page, String page_size, String order_param) {
        return shopService.getCourseStudents(course_id, page, page_size, order_param);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> bindCourse(String queryType, String course_id, String shouldBind) {

        Map<String, String> _params = new HashMap<>();
        // Maps arguments to the server's keys: shouldBind becomes updown and course_id becomes
        // updown_id, with query_from fixed to "0".
        _params.put("query_type", queryType);
        _params.put("updown", shouldBind);
        _params.put("updown_id", course_id);
        _params.put("query_from", "0");

        return shopService.updateShopUpDown(_params);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> updateCourseInfo(String series_title, String update_plan, String seriesType, String price, String updown) {

        Map<String, String> _params = new HashMap<>();
        _params.put("series_title", series_title);
        _params.put("update_plan", update_plan);
        _params.put("series_type", seriesType);
        // Price is dropped when empty; series_course_type and query_type are both fixed to "0".
        if (!TextUtils.isEmpty(price)) {
            _params.put("series_price", price);
        }
        _params.put("updown", updown);
        _params.put("series_course_type", "0");
        _params.put("query_type", "0");
        return shopService.createSeries(_params);
    }

    @Override
    public Observable<BaseEntity> updateCourseMeta(String series_id, String series_remark, String series_img, String series_title, String series_status) {

        Map<String, String> _params = new HashMap<>();
        _params.put("series_id", series_id);
        // Remark and image use null checks, so an empty string is still sent, while title and
        // status use isEmpty and are left out when empty.
        if (null != series_remark) {
            _params.put("series_remark", series_remark);
        }
        if (null != series_img) {
            _params.put("series_img", series_img);
        }
        if (!TextUtils.isEmpty(series_title)) {
            _params.put("series_title", series_title);
        }
        if (!TextUtils.isEmpty(series_status)) {
            _params.put("series_status", series_status);
        }

        return shopService.updateSeries(_params);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> setCourseStatus(String queryType, String course_id, String series_id) {

        Map<String, String> _params = new HashMap<>();
        _params.put("query_type", queryType);
        _params.put("course_id", course_id);
        // series_id is sent only when non-empty.
        if (!TextUtils.isEmpty(series_id)) {
            _params.put("series_id", series_id);
        }

        return shopService.updateSeriesCourse(_params);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> createCourse(String seriesId, String updown, String classify_id, String course_type, String course_price, String course_password) {

        // seriesId goes to the service as its own argument, outside the map; series_course_type is
        // fixed to "0".
        Map<String, String> _params2 = new HashMap<>();
        _params2.put("course_updown", updown);
        _params2.put("classify_id", classify_id);
        _params2.put("course_type", course_type);
        _params2.put("series_course_type", "0");
        if (!TextUtils.isEmpty(course_price)) {
            _params2.put("course_price", course_price);
        }
        // Here the password uses isEmpty, so an empty password is left out, unlike in
        // saveCourseDetail.
        if (!TextUtils.isEmpty(course_password)) {
            _params2.put("course_password", course_password);
        }

        return shopService.editSeriesCourse(seriesId, _params2);
    }

    @Override
    public Observable<BaseEntity> setCourseEnabled(String course_id, String guest_user_id, boolean enabled) {
        Map<String, String> _params = new HashMap<>();
        _params.put("course_id", course_id);
        _params.put("guest_user_id", guest_user_id);
        // enabled true sends query_type "1", false sends "0".
        _params.put("query_type", (enabled ? "1" : "0"));

        return shopService.createGuestCourse(_params);
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getCoursesByTime(String user_id, long starttimemillis) {
        // starttimemillis is forwarded as a long without conversion.
        return shopService.getGuestCourses(user_id, starttimemillis);
    }

    @Override
    public Observable<BaseEntity<CourseProfitEntity>> getCourseProfit(String query_status, String user_id, long course_id, String detail, String shop_id) {
        // course_id is a long here while the other identifiers are strings.
        return shopService.getCourseProfits(query_status, user_id, course_id, detail, shop_id);
    }

    @Override
    public Observable<BaseEntity<WithdrawEntity>> getWithdrawInfo() {
        return shopService.getWithdrawInfo();
    }
}
