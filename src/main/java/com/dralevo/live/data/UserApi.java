/*
 * Declares the user account calls, each as an Observable of a BaseEntity: the user's courses and
 * series, reading and updating the profile, withdrawal requests and records, shop income, joining
 * a course and binding an account.
 */
package com.dralevo.live.data;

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

/**
 * 用户模块请求接口定义
 */
public interface UserApi {
    Observable<BaseEntity<SeriesListEntity>> getMySeries(int page, String token);

    /**
     * tag is a long, while the time and interval values are Strings.
     */
    Observable<BaseEntity<CoursesEntity>> getMyCourses(long tag, String time, String intervalType, String type, String package_code);

    Observable<BaseEntity> updateUserInfo(UserInfoParams params);

    Observable<BaseEntity<UserInfoEntity>> getUserInfo();

    Observable<BaseEntity> applyWithdraw(WithdrawParams params);

    /**
     * courseId is passed separately from the other join details held in JoinCourseParams.
     */
    Observable<BaseEntity<Map<String, String>>> joinCourse(String courseId, JoinCourseParams params);

    Observable<BaseEntity> bindAccount( String type,String pushToken);

    Observable<BaseEntity<ShopIncomeListEntity>> getShopIncome(int page, String package_code);

    Observable<BaseEntity<WithdrawRecordEntity>> getWithdrawRecords(String token, String userId);
}
