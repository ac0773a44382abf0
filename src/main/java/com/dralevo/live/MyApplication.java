/*
 * The Application entry point: onCreate stores itself as the shared instance, applies the saved
 * language, and starts analytics, sharing, push, bug reporting, location and the XMPP client. It
 * also registers network and call-state listeners. Incoming XMPP messages and a ringing phone
 * become EventBus posts for screens to subscribe to. The other methods act on CommonDataManager's
 * cached user and shop data: loginIm and setJPushAlias rely on a stored login, loadShopInfo
 * refreshes the shop caches and posts "shop_info_update", and doLogout clears everything and
 * restarts at the login screen.
 */
package com.dralevo.live;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.bugtags.library.Bugtags;
import com.dralevo.live.data2.LocationReceiver;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.ShopInfoEntity;
import com.dralevo.live.entity.WithdrawEntity;
import com.dralevo.live.locale.LanguageManager;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.receiver.NetworkChangeReceiver;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.ServiceProvider;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.utils.XMPPUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: sets up the SDKs, the chosen language, the IM connection and the app-wide
 * receivers, and holds the state screens share.
 */
public class MyApplication extends Application {

    /**
     * This is set first in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;

    /**
     * Whether the IM connection is logged in; XmppConnectionReceiver keeps it current.
     */
    public static boolean connectedIm;

    /**
     * Set when the app went to the background; the next screen started sends the client info.
     */
    public boolean initialized;
    public Map<String, Boolean> aliasFlags = new HashMap<>();
    /**
     * Title of the home tab now shown.
     */
    public String extraInfo;
    public String umengChannel;
    public LocationClient locationClient;
    public LocationReceiver locationListener;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // It is assigned before any other set-up, so code run during the SDK initialisation below
        // can already reach getInstance.
        instance = this;
        applyLanguage();
        // The channel is read once, kept in umengChannel, and passed to the analytics
        // configuration.
        umengChannel = ChannelUtil.getMarketChannel(this);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", umengChannel));
        ShareSDK.initSDK(this);
        JPushInterface.init(this);
        initBugtags();

        locationListener = new LocationReceiver();
        // The client is created and given its listener here but is not started.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);

        XMPPUtils.init(this);
        // Each incoming message is re-posted on the default EventBus, so subscribers receive it
        // without registering an XMPP listener.
        XMPPUtils.addMessageListener(message -> EventBus.getDefault().post(message));

        // Apps targeting API 24+ get CONNECTIVITY_ACTION only through a receiver registered here.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A ringing phone ends a recording in the live room.
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    EventBus.getDefault().post(new EventEntity("call_state_ringing", null));
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void applyLanguage() {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // updateConfiguration changes this application's Resources, so strings read through this
        // context afterwards follow the chosen locale.
        config.setLocale(LanguageManager.getCurrentLanguage().locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void initBugtags() {
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, Bugtags.BTGInvocationEventNone);
    }

    /**
     * Logs in to IM with "uid" and "password" of the im_account_info JSON the login answer gave;
     * does nothing before a login.
     */
    public void loginIm() {
        String account = CommonDataManager.getInstance().getUserInfoCache().getImAccountInfo();
        // An empty or null value means no login has stored IM credentials, so no connection is
        // attempted.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        String uid;
        String password;
        // Malformed JSON or a missing "uid" or "password" key throws JSONException; the error is
        // logged and the login skipped.
        try {
            JSONObject json = new JSONObject(account);
            uid = json.getString("uid");
            password = json.getString("password");
        } catch (JSONException e) {
            LogUtil.error("MyApplication", "im_account_info: " + e);
            return;
        }
        // The login completes through the listener; both outcomes are only logged, and connectedIm
        // is not changed here.
        XMPPUtils.login(uid, password, UserAuthentication.LoginType.uid, new XMPPUtils.OnXMPPLoginListener() {
            @Override
            public void onSuccess(User user) {
                LogUtil.log("MyApplication", "IM login: " + user.getJid());
            }

            @Override
            public void OnError(XMPPException e) {
                LogUtil.error("MyApplication", "IM login: " + e);
            }
        });
    }

    /**
     * Binds this device's pushes to the user id, once per login.
     */
    public void setJPushAlias() {
        CommonDataManager.UserInfoCache user = CommonDataManager.getInstance().getUserInfoCache();
        if (!user.isAlias()) {
            JPushInterface.setAlias(this, 0, user.getUserId());
            // The flag is set right after the alias request is sent, regardless of whether the
            // push service accepts it; later calls then do nothing.
            user.setAlias(true);
        }
    }

    /**
     * Refreshes the cached shop info, the shop's links and its income figures from the server.
     */
    public void loadShopInfo() {
        String shopId = CommonDataManager.getInstance().getShopInfoCache().getShopId();
        // The two requests run independently, and each answer is handled on the main thread after
        // TokenExpiredFilter. Each success posts its own "shop_info_update", so listeners can
        // receive that event twice, once per answer.
        ServiceProvider.getLiveApi().getShopInfo(shopId)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .filter(new TokenExpiredFilter())
                .subscribe(new SimpleObserver<BaseEntity<ShopInfoEntity>>() {
                    @Override
                    public void onNext(BaseEntity<ShopInfoEntity> entity) {
                        // A failed answer or a missing res_data or shop_info leaves the cache
                        // unchanged and posts no event.
                        if (entity.isSuccess() && entity.res_data != null && entity.res_data.shop_info != null) {
                            ShopInfoEntity.ShopInfo info = entity.res_data.shop_info;
                            CommonDataManager manager = CommonDataManager.getInstance();
                            manager.getShopInfoCache().updateFromShopInfo(info);
                            manager.putCommonData(CommonDataManager.CommonDataKey.shop_preview_url, info.shop_url);
                            manager.putCommonData(CommonDataManager.CommonDataKey.pc_introduce_url, info.pc_introduce_url);
                            manager.putCommonData(CommonDataManager.CommonDataKey.use_url, info.use_url);
                            EventBus.getDefault().post(new EventEntity("shop_info_update", null));
                        }
                    }
                });
        ServiceProvider.getLiveApi().getWithdrawInfo()
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .filter(new TokenExpiredFilter())
                .subscribe(new SimpleObserver<BaseEntity<WithdrawEntity>>() {
                    @Override
                    public void onNext(BaseEntity<WithdrawEntity> entity) {
                        if (entity.isSuccess() && entity.res_data != null) {
                            CommonDataManager.ShopInfoCache cache = CommonDataManager.getInstance().getShopInfoCache();
                            cache.setTotalIncome(entity.res_data.total_income);
                            cache.setTodayIncome(entity.res_data.today_amount);
                            cache.setTodayPayNumber(entity.res_data.today_pay);
                            cache.setTodayViewNumber(entity.res_data.today_visit);
                            EventBus.getDefault().post(new EventEntity("shop_info_update", null));
                        }
                    }
                });
    }

    public void logout() {
        // A logout the user chose, as opposed to a token expiry.
        doLogout(false);
    }

    /**
     * Forgets the user (stored data, IM, push alias) and opens the login screen in place of all
     * others. tokenExpired tells a server-side expiry from the user's own logout.
     */
    public void doLogout(boolean tokenExpired) {
        LogUtil.log("MyApplication", "logout, token expired: " + tokenExpired);
        XMPPUtils.logout();
        // The flag is reset here directly, so code that reads it right after logout sees the
        // logged-out state.
        connectedIm = false;
        // The empty alias unbinds this device from the former user's pushes before the cached user
        // data is cleared.
        JPushInterface.setAlias(this, 0, "");
        CommonDataManager manager = CommonDataManager.getInstance();
        manager.setLoginState(false);
        manager.getUserInfoCache().clearAll();
        manager.getShopInfoCache().clearAll();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required when an activity is started from an Application context; CLEAR_TASK
        // empties the task so only LoginActivity remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
