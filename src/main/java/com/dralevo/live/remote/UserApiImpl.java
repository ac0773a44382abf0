/*
 * Implements UserApi over the Retrofit service of the same simple name from the net.api package,
 * bound to the qingning-user-server/ path. Most methods forward their arguments unchanged.
 * bindAccount builds a map, getMySeries widens the page number to long, and getUserInfo sends a
 * fixed value. Each returns the service's Observable, so nothing is sent until it is subscribed.
 */
package com.dralevo.live.remote;

import com.dralevo.live.data.UserApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.entity.ShopIncomeListEntity;
import com.dralevo.live.entity.UserInfoEntity;
import com.dralevo.live.entity.WithdrawRecordEntity;
import com.dralevo.live.net.RetrofitManager;
import com.dralevo.live.params.JoinCourseParams;
import com.dralevo.live.params.UserInfoParams;
import com.dralevo.live.params.WithdrawParams;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class UserApiImpl implements UserApi {

    private static UserApiImpl instance;
    /**
     * Fully qualified because the implemented interface has the same simple name UserApi.
     */
    private com.dralevo.live.net.api.UserApi userService;

    private UserApiImpl() {
        userService = RetrofitManager.getInstance().getService(com.dralevo.live.net.api.UserApi.class, "qingning-user-server/");
    }

    public static UserApiImpl getInstance() {
        if (instance == null) {
            synchronized (UserApiImpl.class) {
                if (instance == null) {
                    instance = new UserApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<BaseEntity<CoursesEntity>> getMyCourses(long page, String pageSize, String order_param, String updown, String page_size) {

        // All five arguments go through in order; pageSize and page_size are separate parameters.
        return userService.getUserCourses(page, pageSize, order_param, updown, page_size);
    }

    @Override
    public Observable<BaseEntity<SeriesListEntity>> getMySeries(int page, String pageSize) {
        // The int page is widened to long for the service.
        return userService.getUserSeries((long) page, pageSize);
    }

    @Override
    public Observable<BaseEntity<Map<String, String>>> joinCourse(String courseId, JoinCourseParams joinCourseParams) {

        return userService.joinCourse(courseId, joinCourseParams);
    }

    @Override
    public Observable<BaseEntity> bindAccount(String seriesId, String payment_id) {

        Map<String, String> _params = new HashMap<>();
        // query_type is fixed to "0", and payment_id is left out only when null, so an empty id is
        // still sent; seriesId goes as a separate argument.
        _params.put("query_type", "0");
        if (null != payment_id) {
            _params.put("payment_id", payment_id);
        }
        return userService.joinSeries(seriesId, _params);
    }

    @Override
    public Observable<BaseEntity<ShopIncomeListEntity>> getShopIncome(int page, String pageSize) {
        return userService.getIncomeDetails(page, pageSize);
    }

    @Override
    public Observable<BaseEntity<UserInfoEntity>> getUserInfo() {
        // Always requests with the fixed value "1".
        return userService.getUserInfo("1");
    }

    @Override
    public Observable<BaseEntity> updateUserInfo(UserInfoParams params) {
        return userService.updateUserInfo(params);
    }

    @Override
    public Observable<BaseEntity> applyWithdraw(WithdrawParams params) {
        return userService.withdraw(params);
    }

    @Override
    public Observable<BaseEntity<WithdrawRecordEntity>> getWithdrawRecords(String page, String pageSize) {
        return userService.getWithdrawRecords(page, pageSize);
    }
}
