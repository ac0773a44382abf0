/*
 * Gives the whole app static access to one XMPPConnection. That connection is created lazily on
 * the first call that needs it, and every method forwards to it unchanged. The connection receives
 * the context stored at that first creation only, so a later init does not reach a connection
 * already built. Clearing the connection field makes the next call build a fresh one.
 */
package com.talrera.common.xmpp.utils;

import android.content.Context;

import com.talrera.common.module.common.bean.BaseReqIQParams;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.exception.NoNetworkException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.packet.XMPPError;

/**
 * The app's one XMPP connection. init(Context) must come first for the connection broadcasts to
 * be sent. Every listener is called on the main thread.
 */
public class XMPPUtils {
    /**
     * The application context is stored rather than the caller's, so no Activity is kept alive by
     * this static.
     */
    private static Context context;
    /**
     * Null until the first forwarded call creates it.
     */
    private static XMPPConnection connection;

    public interface OnXMPPLoginListener {
        void onSuccess(User user);

        void OnError(XMPPException e);
    }

    public interface OnIQRespondListener<T> {
        void onRespond(String xmlns, T result);

        void OnError(String id, XMPPError error);
    }

    public interface OnMessageListener {
        void onMessage(Message message);
    }

    public static void init(Context context) {
        XMPPUtils.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads making their first call at once cannot create two connections.
     */
    private static synchronized XMPPConnection connection() {
        if (connection == null) {
            connection = new XMPPConnection(context);
        }
        return connection;
    }

    public static void login(String uid, String password, UserAuthentication.LoginType type, OnXMPPLoginListener listener) {
        connection().login(uid, password, type, listener);
    }

    public static void logout() {
        connection().logout();
    }

    public static void sendMessage(Message message) {
        connection().sendMessage(message);
    }

    /**
     * T is the type of the result the listener receives in onRespond; to and type become the iq's
     * addressing and type.
     */
    public static <T> void sendIQ(BaseReqIQParams params, OnIQRespondListener<T> listener, String to, IQ.Type type) throws NoNetworkException {
        connection().sendIQ(params, listener, to, type);
    }

    public static void addMessageListener(OnMessageListener listener) {
        connection().addMessageListener(listener);
    }
}
