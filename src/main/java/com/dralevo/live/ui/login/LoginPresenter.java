/*
 * Runs the login screen's network work with RxJava and passes the results to the view and to the
 * CommonDataManager cache. There are three flows. A version check starts from the constructor and
 * runs again on request. The WeChat login stores tokens and user data and picks the next page. A
 * config load copies server page URLs and system settings into the cache. Each subscription is
 * handed to addDisposable from the base presenter. Requests run on the io scheduler; version and
 * login results are observed on the main thread, while config results are consumed without an
 * observeOn.
 */
package com.dralevo.live.ui.login;

import android.text.TextUtils;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.LoginEntity;
import com.dralevo.live.entity.ServerUrlInfoEntity;
import com.dralevo.live.entity.SystemConfigEntity;
import com.dralevo.live.entity.VersionEntity;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.CommonDataManager.CommonDataKey;
import com.dralevo.live.util.DeviceUtils;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Map;
import java.util.regex.Pattern;

class LoginPresenter extends BasePresenter implements LoginContract.Presenter {

    private LoginContract.View2 view;
    /**
     * Supplies the io and main-thread schedulers; the activity passes its HTTP helper here.
     */
    private SchedulerProvider schedulers;
    /**
     * Used for login and config; checkVersion goes through ServiceProvider.getGroupApi instead.
     */
    private AppApi apiService;

    LoginPresenter(LoginContract.View2 view,
                   SchedulerProvider schedulers,
                   AppApi apiService) {
        this.schedulers = schedulers;
        this.apiService = apiService;
        this.view = view;
        // view is assigned first because the version result callback calls it.
        checkVersion();
    }

    @Override
    public void checkVersion() {
        // Requests version info with argument "1"; TokenExpiredFilter runs after the switch to the
        // main thread and can drop the response before the subscriber sees it.
        addDisposable(ServiceProvider.getGroupApi().checkVersion("1")
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter(new TokenExpiredFilter())
                .subscribe((Consumer<BaseEntity<VersionEntity>>) versionEntityBaseEntity -> {
                    if (versionEntityBaseEntity.isSuccess()) {
                        VersionEntity data = versionEntityBaseEntity.res_data;
                        // An update is offered only when the payload carries version_info with a
                        // non-empty version_url; otherwise a toast says there is no new version. A
                        // response without the success flag instead gives a toast saying the
                        // update info could not be fetched.
                        if (data != null && data.version_info != null && !TextUtils.isEmpty(data.version_info.version_url)) {
                            view.showVersionUpdate(data.version_info);
                        } else {
                            LogUtil.toast("无新版本");
                        }
                    } else {
                        LogUtil.toast("获取更新信息失败");
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void login(String openId, String loginType, String accessToken, String refreshToken, String avatarAddress, String loginName, String inviteOwnerId, String gender) {

        // The first subscribeOn sends the request to the io scheduler. The second, placed after
        // doOnSubscribe, makes that subscription side effect run on the main thread, so
        // showProgress touches the UI there.
        addDisposable(apiService.login(openId, loginType, accessToken, refreshToken, avatarAddress, loginName, inviteOwnerId, gender)
                .subscribeOn(schedulers.ioScheduler())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(view.getString(R.string.in_login), false);
                    }
                }).subscribeOn(schedulers.mainThreadScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new Consumer<BaseEntity<LoginEntity>>() {
                    @Override
                    public void accept(BaseEntity<LoginEntity> mapBaseEntity) throws Exception {
                        // Success needs both the success flag and a non-null payload; otherwise
                        // the server's msg is shown as a toast.
                        if (mapBaseEntity.isSuccess() && mapBaseEntity.res_data != null) {
                            LogUtil.debug("LoginPresenter", "onNext: mapBaseEntity.res_data = " + mapBaseEntity.res_data);

                            LoginEntity loginEntity = mapBaseEntity.res_data;
                            //Token
                            CommonDataManager.UserInfoCache userInfo = CommonDataManager.getInstance().getUserInfoCache();

                            // The token, ids, name, avatar and IM account from the server replace
                            // the WeChat values that the activity cached.
                            userInfo.setAccessToken(loginEntity.access_token);
                            userInfo.setMemberUserId(loginEntity.m_user_id);
                            userInfo.setShopName(loginEntity.nick_name);
                            userInfo.setAvatarAddress(loginEntity.avatar_address);
                            userInfo.setUserId(loginEntity.user_id);
                            userInfo.setImAccountInfo(loginEntity.im_account_info);

                            // openId here is the WeChat unionid passed in by the activity.
                            CommonDataManager.getInstance().getUserInfoCache().setLoginId(openId);

                            // Uploads client info tagged "1" after each successful login (the
                            // activity uses "0" on first install), then sets the push alias.
                            DeviceUtils.uploadClientInfo("1");
                            MyApplication.getInstance().setJPushAlias();

                            // An empty or null shop_id sends the user to phone entry without
                            // setting the login state. Only a non-empty shop_id sets the logged-in
                            // flag and the shop id before going to the main page.
                            if (TextUtils.isEmpty(loginEntity.shop_id)) {//需进入手机号输入界面
                                view.navigateTo("手机号输入界面");
                            } else {

                                CommonDataManager.getInstance().setLoginState(true);
                                CommonDataManager.getInstance().getShopInfoCache().setShopId(loginEntity.shop_id);

                                view.navigateTo("主页");

                            }
                        } else {
                            view.showToast(mapBaseEntity.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any request error restores the button, closes the progress indicator and
                        // shows a generic network-error toast.
                        view.setLoginButtonEnabled(true);
                        view.dismissProgress();
                        view.showToast(view.getString(R.string.network_error));
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on normal completion, after the result handler; with the error
                        // handler, both ends of the stream reset the button and the progress
                        // indicator, including after navigation.
                        view.setLoginButtonEnabled(true);
                        view.dismissProgress();
                    }
                }));
    }

    @Override
    public void loadServerConfig() {
        // Loads the page URL table; with no observeOn, the filter, map and consumer below run on
        // the io scheduler's thread.
        addDisposable(apiService.getServerUrlInfo()
                .subscribeOn(schedulers.ioScheduler())
                .filter((Predicate<BaseEntity<ServerUrlInfoEntity>>) baseEntity -> baseEntity.isSuccess() && baseEntity.res_data != null)
                .map(new Function<BaseEntity<ServerUrlInfoEntity>, Map<String, ServerUrlInfoEntity.ServerObjEntity>>() {
                    @Override
                    public Map<String, ServerUrlInfoEntity.ServerObjEntity> apply(BaseEntity<ServerUrlInfoEntity> listBaseEntity) throws Exception {
                        ServerUrlInfoEntity serverUrlInfoEntity = listBaseEntity.res_data;
                        // Stores this URL table's server time before passing on its map of
                        // entries.
                        CommonDataManager.getInstance().setServerUrlInfoUpdateTime(serverUrlInfoEntity.server_time);
                        return serverUrlInfoEntity.server_url_info_list;
                    }
                })
                .filter((Predicate<Map<String, ServerUrlInfoEntity.ServerObjEntity>>) map -> map != null)
                .subscribe(new Consumer<Map<String, ServerUrlInfoEntity.ServerObjEntity>>() {
                    @Override
                    public void accept(Map<String, ServerUrlInfoEntity.ServerObjEntity> map) throws Exception {

                        // Each known key is looked up and, when present, stored as domain_name
                        // followed by server_url; for example, a domain_name of "A" with
                        // server_url "/p" is stored as "A/p". Keys that are absent are skipped and
                        // this call does not write them.
                        ServerUrlInfoEntity.ServerObjEntity pageUserInfo = map.get("commonPageUserInfo");
                        if (pageUserInfo != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.commonPageUserInfo, pageUserInfo.domain_name + pageUserInfo.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageFeedback = map.get("commonPageFeedback");
                        if (pageFeedback != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.commonPageFeedback, pageFeedback.domain_name + pageFeedback.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageCommonDistribution = map.get("commonPageCommonDistribution");
                        if (pageCommonDistribution != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.commonPageCommonDistribution, pageCommonDistribution.domain_name + pageCommonDistribution.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageProfitDetail = map.get("commonPageProfitDetail");
                        if (pageProfitDetail != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.commonPageProfitDetail, pageProfitDetail.domain_name + pageProfitDetail.server_url);
                        }

                        // The lecturer pages follow the same rule, each key going to the
                        // CommonDataKey constant of the same name.
                        ServerUrlInfoEntity.ServerObjEntity pageLastProfitList = map.get("lecturerPageLastProfitList");
                        if (pageLastProfitList != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageLastProfitList, pageLastProfitList.domain_name + pageLastProfitList.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageFanList = map.get("lecturerPageFanList");
                        if (pageFanList != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageFanList, pageFanList.domain_name + pageFanList.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageRoomProfitList = map.get("lecturerPageRoomProfitList");
                        if (pageRoomProfitList != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageRoomProfitList, pageRoomProfitList.domain_name + pageRoomProfitList.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageCourseStatistics = map.get("lecturerPageCourseStatistics");
                        if (pageCourseStatistics != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageCourseStatistics, pageCourseStatistics.domain_name + pageCourseStatistics.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageDistribution = map.get("lecturerPageDistribution");
                        if (pageDistribution != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageDistribution, pageDistribution.domain_name + pageDistribution.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageIncomeRules = map.get("lecturerPageIncomeRules");
                        if (pageIncomeRules != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageIncomeRules, pageIncomeRules.domain_name + pageIncomeRules.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageTutorial = map.get("lecturerPageTutorial");
                        if (pageTutorial != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.lecturerPageTutorial, pageTutorial.domain_name + pageTutorial.server_url);
                        }

                        // The user pages follow the same rule as well.
                        ServerUrlInfoEntity.ServerObjEntity pageStudyCourses = map.get("userPageStudyCourses");
                        if (pageStudyCourses != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPageStudyCourses, pageStudyCourses.domain_name + pageStudyCourses.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageUserFollowRoom = map.get("userPageUserFollowRoom");
                        if (pageUserFollowRoom != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPageUserFollowRoom, pageUserFollowRoom.domain_name + pageUserFollowRoom.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageAccountInfo = map.get("userPageAccountInfo");
                        if (pageAccountInfo != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPageAccountInfo, pageAccountInfo.domain_name + pageAccountInfo.server_url);
                        }


                        ServerUrlInfoEntity.ServerObjEntity pageGetUserConsumeRecords = map.get("userPageGetUserConsumeRecords");
                        if (pageGetUserConsumeRecords != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPageGetUserConsumeRecords, pageGetUserConsumeRecords.domain_name + pageGetUserConsumeRecords.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pagePlatformCourseList = map.get("userPagePlatformCourseList");
                        if (pagePlatformCourseList != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPagePlatformCourseList, pagePlatformCourseList.domain_name + pagePlatformCourseList.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageUpdateCourse = map.get("userPageUpdateCourse");
                        if (pageUpdateCourse != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPageUpdateCourse, pageUpdateCourse.domain_name + pageUpdateCourse.server_url);
                        }

                        ServerUrlInfoEntity.ServerObjEntity pageCourseDetail = map.get("userPageCourseDetail");
                        if (pageCourseDetail != null) {
                            CommonDataManager.getInstance().putCommonData(CommonDataKey.userPageCourseDetail, pageCourseDetail.domain_name + pageCourseDetail.server_url);
                        }

                    }
                }, Throwable::printStackTrace));


        // A second, independent request loads system settings; it is subscribed right after the
        // first without waiting for it.
        addDisposable(apiService.getSystemConfig()
                .subscribeOn(schedulers.ioScheduler())
                .filter((Predicate<BaseEntity<SystemConfigEntity>>) baseEntity -> baseEntity.isSuccess() && baseEntity.res_data != null)
                .map(new Function<BaseEntity<SystemConfigEntity>, Map<String, SystemConfigEntity.SystemConfigBean>>() {
                    @Override
                    public Map<String, SystemConfigEntity.SystemConfigBean> apply(BaseEntity<SystemConfigEntity> systemConfigEntityBaseEntity) throws Exception {
                        // Returns the server's name-to-setting map; the consumer below handles a
                        // null or empty map.
                        return systemConfigEntityBaseEntity.res_data.system_config;
                    }
                })
                .subscribe(new Consumer<Map<String, SystemConfigEntity.SystemConfigBean>>() {
                    @Override
                    public void accept(Map<String, SystemConfigEntity.SystemConfigBean> map) throws Exception {
                        // A null or empty settings map writes nothing.
                        if (map != null && map.size() > 0) {
                            // Each setting is written only when its key is present, using the
                            // entry's config_value.
                            SystemConfigEntity.SystemConfigBean bindingWebService = map.get("bindingServerWeChat");
                            if (bindingWebService != null) {
                                CommonDataManager.getInstance().setWebBindingService(bindingWebService.config_value);
                            }

                            SystemConfigEntity.SystemConfigBean officialLiveRoom = map.get("officialLiveRoom");
                            if (officialLiveRoom != null) {
                                CommonDataManager.getInstance().setOfficialLiveRoomId(officialLiveRoom.config_value);
                            }

                            SystemConfigEntity.SystemConfigBean distributionDoc = map.get("distributionDoc");
                            if (distributionDoc != null) {
                                CommonDataManager.getInstance().setWebDistributionDoc(distributionDoc.config_value);
                            }

                            SystemConfigEntity.SystemConfigBean customerHint = map.get("customerHint");
                            if (customerHint != null) {
                                // For customerHint only the key's presence matters: the stored
                                // hint is the app's long_press_save string, not the server value.
                                CommonDataManager.getInstance().setCustomServiceHint(view.getString(R.string.long_press_save));
                            }

                            SystemConfigEntity.SystemConfigBean customerPhoneNum = map.get("customerPhoneNum");
                            if (customerPhoneNum != null) {
                                CommonDataManager.getInstance().setCustomServicePhone(customerPhoneNum.config_value);
                            }

                            SystemConfigEntity.SystemConfigBean customerQrCodeUrl = map.get("customerQrCodeUrl");
                            if (customerQrCodeUrl != null) {
                                CommonDataManager.getInstance().setCustomServiceQrCode(customerQrCodeUrl.config_value);
                            }

                            SystemConfigEntity.SystemConfigBean customerTitle = map.get("customerTitle");
                            if (customerTitle != null) {
                                CommonDataManager.getInstance().setCustomServiceTitle(customerTitle.config_value);
                            }

                            SystemConfigEntity.SystemConfigBean recommendNum = map.get("recommendNum");
                            if (recommendNum != null) {
                                // Only all-digit values are stored as an int: "12" becomes 12,
                                // while "-3" or "1a" fail the match and nothing is written.
                                String regex = "^[0-9]*$";
                                if (Pattern.matches(regex, recommendNum.config_value)) {
                                    CommonDataManager.getInstance().putInt("recommendNum", Integer.parseInt(recommendNum.config_value));
                                }
                            }
                        }
                    }
                }, Throwable::printStackTrace));

    }

}
