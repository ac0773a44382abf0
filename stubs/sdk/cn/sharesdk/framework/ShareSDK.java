// Stand-in for Mob ShareSDK's entry point (cn.sharesdk.framework.ShareSDK, a sign-in and share
// service): hands out the WeChat platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /**
     * The app key is ignored here, whereas ShareSDK uses it to identify the app.
     */
    public static void initSDK(Context context, String appKey) {
        initSDK(context);
    }

    /**
     * The platform of that name, or null for a name it doesn't know.
     */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) return new Wechat(context);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
        return null;
    }
}
