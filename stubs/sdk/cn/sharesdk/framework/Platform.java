// Stand-in for Mob ShareSDK's Platform (cn.sharesdk.framework.Platform, a sign-in and share
// service). No app is reached: showUser signs in the WeChat account named by the system property
// "sharesdk.wechat.account" and fails when it is unset; share always completes. Listeners are
// called on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final String ACCOUNT_PROPERTY = "sharesdk.wechat.account";
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(Context context) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
        db.clear();
    }

    /**
     * The account argument is ignored here; ShareSDK looks that user up.
     */
    public void showUser(String account) {
        String name = System.getProperty(ACCOUNT_PROPERTY);
        if (name == null || name.isEmpty()) {
            post(() -> listener.onError(this, ACTION_USER_INFOR,
                    new IllegalStateException("no WeChat account is set (system property " + ACCOUNT_PROPERTY + ")")));
            return;
        }
        db.put("token", "token_" + name);
        db.put("refresh_token", "refresh_" + name);
        db.put("gender", "0");
        HashMap<String, Object> user = new HashMap<>();
        user.put("unionid", name);
        user.put("openid", name);
        user.put("nickname", name);
        user.put("headimgurl", "");
        user.put("sex", 0);
        post(() -> listener.onComplete(this, ACTION_USER_INFOR, user));
    }

    public void share(ShareParams params) {
        post(() -> listener.onComplete(this, ACTION_SHARE, new HashMap<>()));
    }

    private void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) action.run();
        });
    }

    /**
     * Nothing is sent anywhere, so the values are not kept.
     */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }

        public void setImageData(Bitmap imageData) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setShareType(int shareType) {
        }
    }
}
