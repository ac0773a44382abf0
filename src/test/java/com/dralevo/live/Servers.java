package com.dralevo.live;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.live.ui.login.LoginActivity;

import com.dralevo.live.stubs.ApiServer;
import com.dralevo.live.stubs.ChatServer;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.utils.XMPPUtils;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in API and chat servers, started once for the test JVM, and a wait that runs the main
 * looper while the app talks to them.
 */
public final class Servers {

    public static ApiServer api;
    public static ChatServer chat;

    public static synchronized void start() {
        if (api == null) {
            try {
                chat = new ChatServer(0);
                api = new ApiServer();
                api.start();
                // The app's chat login trusts the platform's certificates, here the chat server's.
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(ChatServer.keyStore());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trust.getTrustManagers(), null);
                SSLContext.setDefault(context);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            api.setChatServer(chat);
        }
        // Set on every start: XMPPUtilsTest points the chat port at a server of its own, and a
        // test in another graphics mode (another Robolectric sandbox) at that sandbox's servers.
        System.setProperty("live.api.baseUrl", api.baseUrl());
        System.setProperty("live.upload.host", "127.0.0.1:" + api.getPort());
        System.setProperty("live.xmpp.host", "127.0.0.1");
        System.setProperty("live.xmpp.port", String.valueOf(chat.getPort()));
    }

    /**
     * Signs in through the login screen as the owner of a shop (opened for the account when it has
     * none) and returns the intent of the home screen the login started.
     */
    public static Intent logIn(String account, String phone) throws Exception {
        api.openShop(account, phone);
        System.setProperty("sharesdk.wechat.account", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login).performClick();
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        return home[0];
    }

    /**
     * Registers the uid with the chat server, adds it to the room and logs a connection of its own
     * in as it, as another member's device would.
     */
    public static XMPPConnection chatMember(String uid, String roomId) throws Exception {
        chat.registerAccount(uid, "secret");
        chat.addToRoom(roomId, uid);
        XMPPConnection connection = new XMPPConnection(null);
        boolean[] online = new boolean[1];
        connection.login(uid, "secret", UserAuthentication.LoginType.uid, new XMPPUtils.OnXMPPLoginListener() {
            @Override
            public void onSuccess(User user) {
                online[0] = true;
            }

            @Override
            public void OnError(XMPPException e) {
            }
        });
        waitFor(() -> online[0]);
        return connection;
    }

    /** The first view of the type in the tree under the view (the view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, or fails after twenty seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
