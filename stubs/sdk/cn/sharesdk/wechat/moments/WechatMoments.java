// Stand-in for Mob ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments):
// sharing to Moments; see Platform.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context);
    }
}
