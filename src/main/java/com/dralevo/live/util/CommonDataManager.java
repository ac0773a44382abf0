/*
 * Keeps app-wide settings, the signed-in user's profile and the shop's figures in three private
 * SharedPreferences files, mirroring most values in fields so their getters return without reading
 * the file. One lazily created manager owns the "commondata" file and hands out two lazily created
 * caches, UserInfoCache and ShopInfoCache, each with its own file and editor. Most setters update
 * the field first and then write through with apply(), so the new value is visible at once while
 * the disk write finishes in the background. ShopInfoCache also stamps its daily counters with a
 * day string from TimeUtils.formatDate and zeroes them once that day no longer matches the current
 * one.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralevo.live.MyApplication;
import com.dralevo.live.entity.ShopInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用数据管理类
 */
public class CommonDataManager {
    /**
     * Single shared manager, created on the first getInstance() call.
     */
    private static CommonDataManager instance;
    /**
     * Backing file "commondata"; the one Editor below is reused for every write, and each write
     * ends in apply().
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Created on the first getUserInfoCache() call, not in the constructor, so the UserInfo file
     * is opened only when first needed.
     */
    private UserInfoCache userInfoCache;
    private ShopInfoCache shopInfoCache;

    /**
     * Persisted flag only; isLoggedIn() also requires a non-empty access token.
     */
    private boolean loginState;
    private long serverUrlInfoUpdateTime;  //服务器上资源文件更新时间
    private String webBindingService;    //绑定服务 页面地址
    private String webDistributionDoc;   //推客 页面地址
    private String officialLiveRoomId;         //官方直播间id

    private String customServiceQrCode; //客服二维码
    private String customServicePhone; //客服电话
    private String customServiceTitle; //客服标题
    private String customServiceHint;//客服提示


    private boolean firstInstall;

    private long serverTime;   //服务器时间
    /**
     * Local clock minus server clock in milliseconds, set by setServerTime;
     * TimeUtils.currentServerTime subtracts it from the local clock to estimate the server's time.
     */
    private long dServerTime;  //服务器时间和系统时间差值


    /**
     * 将要保存到SharedPreferences的数据Key
     */
    public enum CommonDataKey {
        /**
         * Each constant's stored key equals its own name; the string, not the constant, is what
         * lands in the file, so changing a string makes getCommonData miss data saved under the
         * old key.
         */
        commonPageUserInfo("commonPageUserInfo"),   //个人中心，我的页面
        commonPageFeedback("commonPageFeedback"),
        commonPageCommonDistribution("commonPageCommonDistribution"),
        commonPageProfitDetail("commonPageProfitDetail"),
        lecturerPageLastProfitList("lecturerPageLastProfitList"),
        lecturerPageFanList("lecturerPageFanList"),
        lecturerPageRoomProfitList("lecturerPageRoomProfitList"),
        lecturerPageCourseStatistics("lecturerPageCourseStatistics"),
        lecturerPageDistribution("lecturerPageDistribution"),
        lecturerPageIncomeRules("lecturerPageIncomeRules"),
        lecturerPageTutorial("lecturerPageTutorial"),
        userPageStudyCourses("userPageStudyCourses"),
        userPageUserFollowRoom("userPageUserFollowRoom"),
        userPageAccountInfo("userPageAccountInfo"),
        userPageGetUserConsumeRecords("userPageGetUserConsumeRecords"),
        userPagePlatformCourseList("userPagePlatformCourseList"),
        userPageUpdateCourse("userPageUpdateCourse"),
        userPageCourseDetail("userPageCourseDetail"),
        shop_preview_url("shop_preview_url"),
        pc_introduce_url("pc_introduce_url"),
        use_url("use_url");

        /**
         * Key string used by putCommonData and getCommonData.
         */
        private String value;

        CommonDataKey(String value) {
            this.value = value;
        }

    }

    /**
     * Private, so only getInstance() builds it; MyApplication.getInstance() must already be
     * available because the file is opened here, after which every cached field is filled from
     * storage once.
     */
    private CommonDataManager() {
        prefs = MyApplication.getInstance().getSharedPreferences("commondata", Context.MODE_PRIVATE);
        editor = prefs.edit();
        loadValues();
    }

    /**
     * Lazy creation with a second null check inside the class lock, so two threads racing on the
     * first call still end up sharing one manager.
     */
    public static CommonDataManager getInstance() {
        if (instance == null) {
            synchronized (CommonDataManager.class) {
                if (instance == null)
                    instance = new CommonDataManager();
            }
        }
        return instance;
    }

    /**
     * Defaults when a key was never written: false for the login flag, true for firstInstall so a
     * fresh install reports itself as first, 0 for the times and null for the strings.
     */
    private void loadValues() {
        loginState = prefs.getBoolean("loginState", false);
        serverUrlInfoUpdateTime = prefs.getLong("server_url_info_update_time", 0);
        firstInstall = prefs.getBoolean("firstInstall", true);
        webBindingService = prefs.getString("web_binding_service", null);
        serverTime = prefs.getLong("server_time", 0);
        dServerTime = prefs.getLong("d_server_time", 0);
        officialLiveRoomId = prefs.getString("official_live_room_id", null);      //官方直播间id
        webDistributionDoc = prefs.getString("web_distribution_doc", null);
        customServiceQrCode = prefs.getString("custom_service_qr_code", null);
        customServicePhone = prefs.getString("custom_service_phone", null);
        customServiceTitle = prefs.getString("custom_service_title", null);
        customServiceHint = prefs.getString("custom_service_hint", null);
    }

    /**
     * 清除所有缓存数据
     */
    public void clearAll() {
        // Wipes only the commondata file; the UserInfo and ShopInfo files keep their contents
        // until their own clearAll runs. The fields reset below then match the emptied file.
        editor.clear().apply();
        loginState = false;
        serverUrlInfoUpdateTime = 0;
        webBindingService = null;
        webDistributionDoc = null;
        customServiceQrCode = null;
        customServicePhone = null;
        customServiceTitle = null;
        customServiceHint = null;
        serverTime = 0;
        dServerTime = 0;
    }

    /**
     * Same lazy, locked creation as getInstance; the manager and both caches share the
     * CommonDataManager.class lock.
     */
    public UserInfoCache getUserInfoCache() {
        if (userInfoCache == null) {
            synchronized (CommonDataManager.class) {
                if (userInfoCache == null)
                    userInfoCache = new UserInfoCache();
            }
        }
        return userInfoCache;
    }

    public ShopInfoCache getShopInfoCache() {
        if (shopInfoCache == null) {
            synchronized (CommonDataManager.class) {
                if (shopInfoCache == null)
                    shopInfoCache = new ShopInfoCache();
            }
        }
        return shopInfoCache;
    }

    public void putCommonData(CommonDataKey key, String value) {
        editor.putString(key.value, value).apply();
    }

    /**
     * Returns "" rather than null when the key was never written.
     */
    public String getCommonData(CommonDataKey key) {
        return prefs.getString(key.value, "");
    }

    /**
     * Free-form int storage in the commondata file; getInt gives 0 for a missing key, so a caller
     * cannot tell an unset key from a stored 0.
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setWebDistributionDoc(String mWebDistributionDoc) {
        this.webDistributionDoc = mWebDistributionDoc;
        editor.putString("web_distribution_doc", mWebDistributionDoc).apply();
    }

    public void setWebBindingService(String mWebBindingService) {
        this.webBindingService = mWebBindingService;
        editor.putString("web_binding_service", mWebBindingService).apply();
    }

    /**
     * Stays true until setFirstInstall(false) has been called and persisted.
     */
    public boolean isFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(boolean mFirstInstall) {
        this.firstInstall = mFirstInstall;
        editor.putBoolean("firstInstall", mFirstInstall).apply();
    }

    /**
     * True only when the flag is set and UserInfoCache holds a token: a set flag with token ""
     * still gives false. Calling this creates the UserInfoCache if it does not exist yet.
     */
    public boolean isLoggedIn() {
        return loginState && !TextUtils.isEmpty(getUserInfoCache().getAccessToken());
    }

    public void setLoginState(boolean mLoginState) {
        this.loginState = mLoginState;
        editor.putBoolean("loginState", mLoginState).apply();
    }

    public void setServerUrlInfoUpdateTime(long mServerUrlInfoUpdateTime) {
        this.serverUrlInfoUpdateTime = mServerUrlInfoUpdateTime;
        editor.putLong("server_url_info_update_time", mServerUrlInfoUpdateTime).apply();
    }

    public void setOfficialLiveRoomId(String mOfficialLiveRoomId) {
        this.officialLiveRoomId = mOfficialLiveRoomId;
        editor.putString("official_live_room_id", mOfficialLiveRoomId).apply();
    }

    public String getCustomServiceQrCode() {
        return customServiceQrCode;
    }

    public void setCustomServiceQrCode(String mCustomServiceQrCode) {
        this.customServiceQrCode = mCustomServiceQrCode;
        editor.putString("custom_service_qr_code", mCustomServiceQrCode).apply();
    }

    public String getCustomServicePhone() {
        return customServicePhone;
    }

    public void setCustomServicePhone(String mCustomServicePhone) {
        this.customServicePhone = mCustomServicePhone;
        editor.putString("custom_service_phone", mCustomServicePhone).apply();
    }

    public String getCustomServiceTitle() {
        return customServiceTitle;
    }

    public void setCustomServiceTitle(String mCustomServiceTitle) {
        this.customServiceTitle = mCustomServiceTitle;
        editor.putString("custom_service_title", mCustomServiceTitle).apply();
    }

    public String getCustomServiceHint() {
        return customServiceHint;
    }

    public void setCustomServiceHint(String mCustomServiceHint) {
        this.customServiceHint = mCustomServiceHint;
        editor.putString("custom_service_hint", mCustomServiceHint).apply();
    }

    public long getDServerTime() {
        return dServerTime;
    }

    /**
     * Example: a local clock of 1,000,500 ms and a server time of 1,000,000 give an offset of 500,
     * so currentServerTime later returns local time minus 500. The raw server time and the offset
     * are both stored, each with its own apply().
     */
    public void setServerTime(long mServerTime) {
        this.serverTime = mServerTime;
        this.dServerTime = System.currentTimeMillis() - mServerTime;
        editor.putLong("server_time", mServerTime).apply();
        editor.putLong("d_server_time", dServerTime).apply();
    }

    /**
     * Generic string storage in the commondata file; a missing key reads back as "".
     */
    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * 个人基本信息数据缓存
     */
    public static class UserInfoCache {
        /**
         * Own file "UserInfo", separate from the manager's, with its own reused editor.
         */
        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;
        private String memberUserId; //用户m_user_id
        private String imAccountInfo; //用户的im_account_info
        private String accessToken; //登录的access_token
        private String shopName; //商铺名称
        private String avatarAddress; //商铺图标
        private String updateTime; //更新时间
        private String userId; //用户id
        private String longitude; // 经度
        private String latitude; // 纬度
        private boolean isAlias;
        private boolean isGuideEdit;
        private boolean isGuideStart;
        private boolean isToggleButton;
        private String loginId;           //登录的id
        private String alipayAccount;           //支付宝的id
        private String mobile;           //手机号
        private String alipayName;           //支付宝的名字


        /**
         * Private, so only getUserInfoCache() creates it, reading every field from the file once.
         */
        private UserInfoCache() {
            prefs = MyApplication.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            editor = prefs.edit();
            loadValues();
        }

        /**
         * Strings default to "" and coordinates to "0", so getters return non-null values for keys
         * that were never written.
         */
        private void loadValues() {
            accessToken = prefs.getString("access_token", "");
            memberUserId = prefs.getString("m_user_id", "");
            imAccountInfo = prefs.getString("im_account_info", "");
            updateTime = prefs.getString("update_time", "");
            userId = prefs.getString("user_id", "");
            shopName = prefs.getString("shop_name", "");
            avatarAddress = prefs.getString("avatar_address", "");
            longitude = prefs.getString("longitude", "0");
            latitude = prefs.getString("latitude", "0");
            isAlias = prefs.getBoolean("is_alias", false);
            isGuideEdit = prefs.getBoolean("isGuideEdit", false);
            isGuideStart = prefs.getBoolean("isGuideStart", false);
            isToggleButton = prefs.getBoolean("isToggleButton", false);
            loginId = prefs.getString("login_id", "");
            alipayAccount = prefs.getString("alipayAccount", "");
            mobile = prefs.getString("mobile", "");
            alipayName = prefs.getString("alipayName", "");
        }

        /**
         * 清所有用户信息缓存
         */
        public void clearAll() {
            // Clears the whole UserInfo file; the fields set below go back to their loadValues
            // defaults.
            editor.clear().apply();
            memberUserId = "";
            imAccountInfo = "";
            accessToken = "";
            updateTime = "";
            userId = "";
            longitude = "0";
            latitude = "0";
            isAlias = false;
            isToggleButton = false;
            loginId = "";
            alipayAccount = "";
            mobile = "";
            alipayName = "";
        }

        public String getAlipayName() {
            return alipayName;
        }

        public void setAlipayName(String alipayName) {
            this.alipayName = alipayName;
            editor.putString("alipayName", alipayName).apply();
        }

        public String getAlipayAccount() {
            return alipayAccount;
        }

        public void setAlipayAccount(String alipayAccount) {
            this.alipayAccount = alipayAccount;
            editor.putString("alipayAccount", alipayAccount).apply();
        }

        /**
         * Raw access to the UserInfo file outside the cached fields; a value written here under a
         * cached field's key is not seen by that field's getter, which keeps returning the value
         * loaded earlier.
         */
        public void putString(String key, String value) {
            editor.putString(key, value).apply();
        }

        public String getString(String key) {
            return prefs.getString(key, "");
        }

        /**
         * Removes one key from the file; a cached field stored under that key keeps its in-memory
         * value.
         */
        public void removeKey(String key) {
            editor.remove(key).apply();
        }

        public String getLoginId() {
            return loginId;
        }

        public void setLoginId(String loginId) {
            this.loginId = loginId;
        }

        public boolean isToggleButton() {
            return isToggleButton;
        }

        public void setToggleButton(boolean toggleButton) {
            isToggleButton = toggleButton;
            editor.putBoolean("isToggleButton", toggleButton).apply();
        }

        public void setGuideStart(boolean guideStart) {
            isGuideStart = guideStart;
            editor.putBoolean("isGuideStart", isGuideStart).apply();
        }

        public boolean isGuideEdit() {
            return isGuideEdit;
        }

        public void setGuideEdit(boolean guideEdit) {
            isGuideEdit = guideEdit;
            editor.putBoolean("isGuideEdit", isGuideEdit).apply();
        }

        public boolean isAlias() {
            return isAlias;
        }

        public void setAlias(boolean alias) {
            isAlias = alias;
            editor.putBoolean("is_alias", isAlias).apply();
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
            editor.putString("longitude", longitude).apply();
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
            editor.putString("latitude", latitude).apply();
        }

        public String getAccessToken() {
            return accessToken;
        }

        /**
         * This token is what CommonDataManager.isLoggedIn checks; setting "" makes that check fail
         * even while the login flag is set.
         */
        public void setAccessToken(String mAccessToken) {
            this.accessToken = mAccessToken;
            editor.putString("access_token", mAccessToken).apply();
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String mShopName) {
            this.shopName = mShopName;
            editor.putString("shop_name", mShopName).apply();
        }

        public String getAvatarAddress() {
            return avatarAddress;
        }

        public void setAvatarAddress(String mAvatarAddress) {
            this.avatarAddress = mAvatarAddress;
            editor.putString("avatar_address", mAvatarAddress).apply();
        }

        public String getMemberUserId() {
            return memberUserId;
        }

        public void setMemberUserId(String memberUserId) {
            this.memberUserId = memberUserId;
            editor.putString("m_user_id", memberUserId).apply();
        }

        public String getImAccountInfo() {
            return imAccountInfo;
        }

        public void setImAccountInfo(String mImAccountInfo) {
            this.imAccountInfo = mImAccountInfo;
            editor.putString("im_account_info", mImAccountInfo).apply();
        }

        /**
         * The IM user id: "uid" of the im_account_info JSON, or "" without one.
         */
        public String getImId() {
            // Parses the stored string on every call; the "" default from loadValues is not valid
            // JSON, so it ends in the catch.
            try {
                return new JSONObject(imAccountInfo).optString("uid");
            } catch (JSONException e) {
                return "";
            }
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String mUserId) {
            this.userId = mUserId;
            editor.putString("user_id", mUserId).apply();
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String mUpdateTime) {
            this.updateTime = mUpdateTime;
            editor.putString("update_time", mUpdateTime).apply();
        }

    }

    /**
     * 商店信息缓存
     */
    public static class ShopInfoCache {
        /**
         * Own file "ShopInfo", with its own reused editor.
         */
        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;
        private String phoneNum; //手机号
        private String shopName; //商铺名称
        private String avatarAddress; //商铺图标
        private String shopId; //商铺id
        private String remark; //商铺描述
        private String linkUrl; //商铺推广链接
        private float totalIncome; //总收入
        private float todayIncome; //今日收入
        private long todayPayNumber; //今日支付数
        private long todayViewNumber; //今日浏览数
        /**
         * Day in yyyy-MM-dd form from TimeUtils.formatDate; the three today* counters belong to
         * this day and are zeroed once it differs from the current day.
         */
        private String todayTime;//今日统计数据对应的日期

        /**
         * Private, so only getShopInfoCache() creates it.
         */
        private ShopInfoCache() {
            prefs = MyApplication.getInstance().getSharedPreferences("ShopInfo", Context.MODE_PRIVATE);
            editor = prefs.edit();
            loadValues();
        }

        private void loadValues() {
            shopName = prefs.getString("shop_name", "");
            avatarAddress = prefs.getString("avatar_address", "");
            shopId = prefs.getString("shop_id", "");
            remark = prefs.getString("remark", "");
            linkUrl = prefs.getString("link_url", "");
            totalIncome = prefs.getFloat("total_income", 0f);
            todayTime = prefs.getString("today_time", "");
            phoneNum = prefs.getString("phone_num", "");
            // Daily counters are read only when a day was stored; otherwise they keep their 0
            // defaults. The reset check then runs at once, so counters saved on an earlier day are
            // zeroed and rewritten before any getter sees them.
            if (!TextUtils.isEmpty(todayTime)) {
                todayIncome = prefs.getFloat("today_income", 0f);
                todayPayNumber = prefs.getLong("today_pay_number", 0L);
                todayViewNumber = prefs.getLong("today_view_nubmer", 0L);
                resetDailyStatsIfNeeded();
            }
        }

        /**
         * 清所有店铺信息缓存
         */
        public void clearAll() {
            // todayTime is reset to "" here. After the clear, the next daily getter
            // sees the date mismatch and zeroes the counters.
            editor.clear().apply();
            todayIncome = 0f;
            todayTime = "";
            shopName = "";
            avatarAddress = "";
            shopId = "";
            remark = "";
            linkUrl = "";
            totalIncome = 0f;
            todayPayNumber = 0L;
            todayViewNumber = 0L;
            phoneNum = "";
        }

        public String getPhoneNum() {
            return phoneNum;
        }


        public String getShopName() {
            return shopName;
        }

        public void setShopName(String mShopName) {
            this.shopName = mShopName;
            editor.putString("shop_name", mShopName).apply();
        }

        public String getAvatarAddress() {
            return avatarAddress;
        }

        public void setAvatarAddress(String mAvatarAddress) {
            this.avatarAddress = mAvatarAddress;
            editor.putString("avatar_address", mAvatarAddress).apply();
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String mShopId) {
            this.shopId = mShopId;
            editor.putString("shop_id", mShopId).apply();
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String mRemark) {
            this.remark = mRemark;
            editor.putString("remark", mRemark).apply();
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public float getTotalIncome() {
            return totalIncome;
        }

        public void setTotalIncome(float mTotalIncome) {
            this.totalIncome = mTotalIncome;
            editor.putFloat("total_income", mTotalIncome).apply();
        }

        /**
         * Each daily getter runs the day check first, so a cache kept in memory past midnight
         * reports 0 for the new day.
         */
        public float getTodayIncome() {
            resetDailyStatsIfNeeded();
            return todayIncome;
        }

        /**
         * Writing any daily counter stamps todayTime with the current day, which keeps the
         * counters and their day in step.
         */
        public void setTodayIncome(float mTodayIncome) {
            this.todayIncome = mTodayIncome;
            editor.putFloat("today_income", todayIncome).apply();
            updateTodayTime();
        }

        public long getTodayPayNumber() {
            resetDailyStatsIfNeeded();
            return todayPayNumber;
        }

        public void setTodayPayNumber(long mTodayPayNumber) {
            this.todayPayNumber = mTodayPayNumber;
            editor.putLong("today_pay_number", mTodayPayNumber).apply();
            updateTodayTime();
        }

        public long getTodayViewNumber() {
            resetDailyStatsIfNeeded();
            return todayViewNumber;
        }

        public void setTodayViewNumber(long mTodayViewNumber) {
            this.todayViewNumber = mTodayViewNumber;
            editor.putLong("today_view_nubmer", mTodayViewNumber).apply();
            updateTodayTime();
        }

        /**
         * Compares the current day string with todayTime. On a mismatch the three setters zero the
         * counters; the first setter's updateTodayTime moves todayTime to the current day, so the
         * later two find it current and write no stamp. An empty todayTime, as after clearAll,
         * always mismatches.
         */
        private void resetDailyStatsIfNeeded() {
            String currentDay = TimeUtils.formatDate(System.currentTimeMillis());
            if (!currentDay.equals(todayTime)) {
                setTodayIncome(0f);
                setTodayPayNumber(0L);
                setTodayViewNumber(0L);
            }
        }

        /**
         * Writes the day only when it changes, so repeated writes on one day store it once.
         */
        private void updateTodayTime() {
            String currentDay = TimeUtils.formatDate(System.currentTimeMillis());
            if (!currentDay.equals(todayTime)) {
                todayTime = currentDay;
                editor.putString("today_time", todayTime).apply();
            }
        }

        /**
         * Copies five fields from the server entity and saves them in a single apply(); a null
         * entity leaves everything untouched. Shop id, total income and the daily counters are not
         * part of this update.
         */
        public void updateFromShopInfo(ShopInfoEntity.ShopInfo shopInfo) {
            if (shopInfo != null) {
                avatarAddress = shopInfo.shop_logo;
                shopName = shopInfo.shop_name;
                linkUrl = shopInfo.shop_url;
                remark = shopInfo.shop_remark;
                phoneNum = shopInfo.phone_number;

                editor.putString("avatar_address", avatarAddress)
                        .putString("phone_num", phoneNum)
                        .putString("shop_name", shopName).
                        putString("remark", remark)
                        .putString("link_url", linkUrl)
                        .apply();

            }
        }

    }

}
