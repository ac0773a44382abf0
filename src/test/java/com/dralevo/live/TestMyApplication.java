package com.dralevo.live;

import android.provider.Settings;

import com.talrera.common.xmpp.utils.XMPPUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric starts this in place of MyApplication (its "Test" + application class name rule):
 * the stand-in servers of stubs/server run before the app does, and the app's settings point at
 * them. The device gets the ANDROID_ID that a real one has. Robolectric starts a new application
 * for each test but keeps the JVM's statics, so the app's singletons are cleared first, as a new
 * process would have them.
 */
public class TestMyApplication extends MyApplication {

    private static final String[][] STATICS = {
            {"com.dralevo.live.util.CommonDataManager", "instance"},
            {"com.dralevo.live.ActivityStack", "instance"},
            {"com.dralevo.live.MyApplication", "connectedIm"},
            {"com.dralevo.live.BaseActivity", "lastClickTime"},
            {"com.dralevo.live.net.RetrofitManager", "instance"},
            {"com.dralevo.live.remote.CommonApiImpl", "instance"},
            {"com.dralevo.live.remote.ShopApiImpl", "instance"},
            {"com.dralevo.live.remote.UserApiImpl", "instance"},
            {"com.dralevo.live.data.AppApiImpl", "instance"},
            {"com.dralevo.live.data.CourseApiImpl", "instance"},
            {"com.dralevo.live.data.UserApiImpl", "instance"},
            {"com.dralevo.live.data.AudioServiceImpl", "instance"},
            {"com.dralevo.live.data.DbHelper", "dbUtils"},
            {"com.dralevo.live.local.AudioStateRepo", "instance"},
            {"com.dralevo.live.local.RxDaoHelper", "instance"},
            {"com.dralevo.live.local.WeakRefCache", "instance"},
            {"com.dralevo.live.locale.LanguageManager", "languages"},
            {"com.dralevo.live.locale.LanguageManager", "current"},
            {"com.dralevo.live.locale.MessageTimeoutManager", "instance"},
            {"com.dralevo.live.util.AudioDownloader", "instance"},
            {"com.dralevo.live.util.AudioPlayerManager", "instance"},
            {"com.dralevo.live.util.upload.UploadEngine", "instance"},
            {"com.dralevo.live.util.upload.UploadConfigManager", "instance"},
            {"com.dralevo.live.update.DownloadManager", "instance"},
            {"com.dralevo.live.wxapi.WXPayEntryActivity", "prepayId"},
            {"com.talrera.common.xmpp.utils.XMPPUtils", "connection"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    @Override
    public void onCreate() {
        Servers.start();
        resetStatics();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }

    /**
     * Robolectric ends each test's application here. Its chat session is closed, so that a login
     * still under way posts no broadcast into the next test's start.
     */
    @Override
    public void onTerminate() {
        XMPPUtils.logout();
        super.onTerminate();
    }

    private static void resetStatics() {
        try {
            XMPPUtils.logout();
            for (String[] name : STATICS) {
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? Boolean.FALSE : type == long.class ? (Object) 0L : null);
            }
            Field databases = Class.forName("com.lidroid.xutils.DbUtils").getDeclaredField("instances");
            databases.setAccessible(true);
            ((Map<?, ?>) databases.get(null)).clear();
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
