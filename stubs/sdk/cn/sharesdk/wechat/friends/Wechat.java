// Stand-in for Mob ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat): sign-in and
// sharing to a WeChat friend; see Platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
