/*
 * Holds one current Session at a time: login closes the previous one and starts a new Session on
 * its own daemon thread, which runs the handshake in connect and then loops in readStanzas,
 * passing each message and iq to onMessage and onIQ. Outgoing XML goes through send onto the
 * single sender thread, which writes only while the captured session is ready. sendIQ turns an
 * annotated request bean into XML by reflection in toXML and files its listener under a fresh id
 * in pendingIQs. onIQ removes that entry and parses the reply with fromXML into the type argument
 * the listener declares. When a stream ends, failPendingIQs gives each listener still waiting an
 * error before any reconnect.
 */
package com.talrera.common.xmpp.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Xml;

import com.talrera.common.module.common.bean.BaseReqIQParams;
import com.talrera.common.xmpp.annotation.XMLContent;
import com.talrera.common.xmpp.annotation.XMLElement;
import com.talrera.common.xmpp.exception.NoNetworkException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.packet.XMPPError;
import com.talrera.common.xmpp.utils.XMPPUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One XMPP client connection over TCP: stream to the domain "mk", STARTTLS (required), SASL PLAIN,
 * resource bind and session, then message, iq and presence stanzas. The server is set by the
 * system properties live.xmpp.host (default localhost) and live.xmpp.port (default 5222).
 * Stanzas are read on a background thread and listeners are called on the main thread. After an
 * unexpected close it reconnects up to three times; each step is announced by a
 * com.talrera.common.action.* broadcast when a Context was given.
 */
public class XMPPConnection {
    /**
     * Written as the to attribute of each stream header that openStream sends.
     */
    public static final String DOMAIN = "mk";
    private static final String ACTION = "com.talrera.common.action.";
    private static final int RECONNECT_ATTEMPTS = 3;
    private static final long RECONNECT_DELAY = 3000;
    /**
     * Static, so it is shared by every XMPPConnection in the process: the latest connect of any
     * instance overwrites it, and logout on any instance clears it.
     */
    private static volatile User user;

    private final Context context;
    /**
     * All listener callbacks and broadcasts are posted here, so they run on the main thread in the
     * order posted, never on the reading or sending thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs the tasks from send and close, so stanzas leave in the order they were
     * queued. The thread is a daemon, so it does not keep the JVM running.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> daemon(new Thread(r, "xmpp-send")));
    private final List<XMPPUtils.OnMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /**
     * Entries are removed either by onIQ on a reply or by failPendingIQs when the stream ends.
     * Only one remove call gets the listener back, so a listener hears at most one outcome.
     */
    private final Map<String, XMPPUtils.OnIQRespondListener> pendingIQs = new ConcurrentHashMap<>();
    /**
     * Shared by sendIQ and Session.query, so ids stay unique across requests and handshake
     * queries. The first id handed out is iq1.
     */
    private final AtomicInteger ids = new AtomicInteger();
    /**
     * Each method reads this once into a local, so a concurrent login or logout that swaps it
     * cannot change the session in the middle of a call.
     */
    private volatile Session session;

    public XMPPConnection(Context context) {
        this.context = context;
    }

    /**
     * The user of the latest successful login; null before it and after logout.
     */
    public static User getUser() {
        return user;
    }

    /**
     * Returns at once; the listener later gets onSuccess or OnError on the main thread. The
     * replaced session is only marked closed, and that flag keeps its thread from reporting to its
     * own listener.
     */
    public void login(String uid, String password, UserAuthentication.LoginType type, XMPPUtils.OnXMPPLoginListener listener) {
        if (session != null) {
            session.close();
        }
        // Assigned before the thread starts, so send and sendIQ already target the new session,
        // though both hold off until connect sets ready.
        session = new Session(uid, password, listener);
        daemon(new Thread(session, "xmpp-" + uid)).start();
    }

    public void logout() {
        Session old = session;
        // Cleared before the old session closes, so from here on send drops and sendIQ throws,
        // even while the old thread winds down.
        session = null;
        user = null;
        if (old != null) {
            old.close();
            broadcast(new Intent(ACTION + "connection.closed"));
        }
    }

    /**
     * Dropped when no session is connected.
     */
    public void sendMessage(Message message) {
        // Readiness is checked only later on the sender thread, so a message sent mid-handshake is
        // dropped without any notice.
        send(message.toXML());
    }

    public <T> void sendIQ(BaseReqIQParams params, XMPPUtils.OnIQRespondListener<T> listener, String to, IQ.Type type) throws NoNetworkException {
        Session s = session;
        // Throws instead of queueing, because without a ready session nothing would be written and
        // no reply could reach the listener.
        if (s == null || !s.ready) {
            throw new NoNetworkException("not connected");
        }
        String id = "iq" + ids.incrementAndGet();
        // For id iq7, to group.mk and IQ.Type.get, this opens with <iq id="iq7" to="group.mk"
        // type="get">. The type is the enum name in lower case.
        StringBuilder sb = new StringBuilder("<iq id=\"" + id + "\" to=\"" + Message.escape(to) + "\" type=\"" + type.name().toLowerCase() + "\">");
        try {
            // The bean becomes a single child element named by elementName and carries the bean's
            // own xmlns. Nested elements are written with none.
            toXML(sb, elementName(params.getClass()), params, params.getXmlns());
        } catch (IllegalAccessException e) {
            // Thrown before put, so a bean that cannot be read leaves no listener behind.
            throw new IllegalArgumentException(e);
        }
        // Registered before the write is queued, so a reply cannot arrive before its listener is
        // known.
        pendingIQs.put(id, listener);
        send(sb.append("</iq>").toString());
    }

    public void addMessageListener(XMPPUtils.OnMessageListener listener) {
        messageListeners.add(listener);
    }

    private void failPendingIQs() {
        for (final String id : pendingIQs.keySet()) {
            // remove returns null when onIQ took the entry meanwhile, so a listener never gets
            // both a reply and this error. ConcurrentHashMap allows removing entries during this
            // iteration.
            final XMPPUtils.OnIQRespondListener listener = pendingIQs.remove(id);
            if (listener != null) {
                final XMPPError error = new XMPPError("undefined-condition");
                handler.post(() -> listener.OnError(id, error));
            }
        }
    }

    private void send(final String xml) {
        final Session s = session;
        if (s != null) {
            sender.execute(() -> {
                // Checked when the task runs, not when it is queued, so stanzas queued during a
                // reconnect or after close are dropped instead of being written into a handshake.
                if (s.ready) {
                    try {
                        // Goes through the session captured at call time, so a stanza queued for
                        // an old session never reaches a newer one.
                        s.write(xml);
                    } catch (IOException ignored) {
                        // the reading thread sees the broken connection
                    }
                }
            });
        }
    }

    private void broadcast(final Intent intent) {
        // Connections built with a null Context, as tests do, broadcast nothing.
        if (context != null) {
            handler.post(() -> context.sendBroadcast(intent));
        }
    }

    private static Thread daemon(Thread thread) {
        thread.setDaemon(true);
        return thread;
    }

    /**
     * One login and its connection: run connects, reports once to the listener, then reads until
     * the stream ends and reconnects. close may be called from any thread and sets closed, which
     * later steps check before they report.
     */
    private class Session implements Runnable {
        final String uid;
        final String password;
        final XMPPUtils.OnXMPPLoginListener listener;
        /**
         * Set only by close and never cleared; ready is true only from the end of a successful
         * connect to the end of reading.
         */
        volatile boolean closed;
        volatile boolean ready;
        volatile Socket socket;
        Writer out;
        Reader in;
        XmlPullParser parser;

        Session(String uid, String password, XMPPUtils.OnXMPPLoginListener listener) {
            this.uid = uid;
            this.password = password;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                connect();
            } catch (Exception e) {
                closeSocket();
                if (!closed) {
                    broadcast(new Intent(ACTION + "login_fail"));
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of failing.
                    final XMPPException error = e instanceof XMPPException ? (XMPPException) e : new XMPPException(String.valueOf(e.getMessage()), e);
                    handler.post(() -> listener.OnError(error));
                }
                return;
            }
            // close may have run before connect swapped in the TLS socket, so the current socket
            // is closed here and no success is reported.
            if (closed) {
                closeSocket();
                return;
            }
            // Captured right after connect, since another login could replace the static before
            // the posted callback runs.
            final User loggedIn = user;
            broadcast(new Intent(ACTION + "login_success"));
            handler.post(() -> listener.onSuccess(loggedIn));
            while (true) {
                boolean conflict = readStanzas();
                // Order matters: clearing ready first makes the sender drop writes, closing the
                // socket frees the stream, and pending iqs are then failed because their replies
                // cannot come over a later connection.
                ready = false;
                closeSocket();
                failPendingIQs();
                if (closed) {
                    return;
                }
                broadcast(new Intent(ACTION + "dralevo_live_connection_closed_error").putExtra("conflict", conflict));
                // A conflict ends the session without retrying. A successful reconnect goes round
                // the loop to read again, but the login listener is not called again.
                if (conflict || !reconnect()) {
                    return;
                }
            }
        }

        /**
         * Makes at most three attempts, each after a 3000 ms sleep, so the first retry starts
         * about 3 s after the drop. closed is checked only before each sleep, not between the
         * sleep and connect.
         */
        private boolean reconnect() {
            broadcast(new Intent(ACTION + "rreconnection_in"));
            for (int i = 0; i < RECONNECT_ATTEMPTS && !closed; i++) {
                try {
                    Thread.sleep(RECONNECT_DELAY);
                    connect();
                    broadcast(new Intent(ACTION + "reconnection_successful"));
                    return true;
                } catch (Exception e) {
                    // Closes the failed attempt's socket before the next attempt replaces it.
                    closeSocket();
                }
            }
            if (!closed) {
                broadcast(new Intent(ACTION + "reconnection_failed"));
            }
            return false;
        }

        private void connect() throws Exception {
            String host = System.getProperty("live.xmpp.host", "localhost");
            socket = new Socket();
            // Connecting times out after 10000 ms. No read timeout is set, so reads block until
            // data arrives or the socket is closed, which is how close stops the reading thread.
            socket.connect(new InetSocketAddress(host, Integer.getInteger("live.xmpp.port", 5222)), 10000);
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            // The password goes only inside TLS: STARTTLS, with the platform's certificate and
            // host checks, before SASL PLAIN.
            if (openStream().child("starttls") == null) {
                throw new XMPPException("starttls-not-offered");
            }
            write("<starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
            // The same parser from the first openStream reads on, so the next element after the
            // features must be proceed.
            if (!"proceed".equals(next().name)) {
                throw new XMPPException("starttls-failed");
            }
            // Layers TLS over the connected socket with autoClose true, so closing the TLS socket
            // also closes the plain one. Replacing the field means closeSocket closes the TLS
            // layer.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, socket.getPort(), true);
            socket = tls;
            tls.startHandshake();
            // A socket from SSLSocketFactory does not check the host name on its own, so it is
            // checked here against the session's certificate after the handshake.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, tls.getSession())) {
                throw new SSLPeerUnverifiedException(host);
            }
            // New readers are needed because the old ones would read raw bytes from under the TLS
            // layer.
            out = new OutputStreamWriter(tls.getOutputStream(), "UTF-8");
            in = new InputStreamReader(tls.getInputStream(), "UTF-8");
            // A new stream header is required after TLS. The features it returns are not examined.
            openStream();
            // SASL PLAIN form: empty authorization id, NUL, uid, NUL, password. For uid u1 and
            // password pw the six bytes encode to AHUxAHB3.
            byte[] plain = ("\0" + uid + "\0" + password).getBytes("UTF-8");
            write("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">" + Base64.encodeToString(plain, Base64.NO_WRAP) + "</auth>");
            Node answer = next();
            if (!"success".equals(answer.name)) {
                // For <failure><not-authorized/></failure> the exception message is
                // not-authorized; a bare element gives its own name.
                throw new XMPPException(answer.children.isEmpty() ? answer.name : answer.children.get(0).name);
            }
            // A stream restart is required after SASL success; the bind below uses the new stream.
            openStream();
            // The full JID comes from <iq><bind><jid> in the result. If either element is missing
            // this throws, and run reports it as a login failure.
            Node bound = query("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>android</resource></bind>");
            query("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
            write("<presence/>");
            user = new User(bound.child("bind").child("jid").text.toString());
            // Set last, so send writes nothing until bind, session and initial presence have gone
            // out.
            ready = true;
        }

        /**
         * Opens a stream on a new parser and reads the server's features.
         */
        private Node openStream() throws Exception {
            write("<stream:stream to=\"" + DOMAIN + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
            // A fresh parser is needed because each stream header starts a new XML document. The
            // server's stream root sits at depth 1, so next skips it and returns the features
            // element.
            parser = Xml.newPullParser();
            parser.setInput(in);
            return next();
        }

        private Node query(String child) throws Exception {
            // The reply must be the very next element below the stream, because whatever arrives
            // next is taken as the answer.
            write("<iq type=\"set\" id=\"iq" + ids.incrementAndGet() + "\">" + child + "</iq>");
            Node iq = next();
            if (!"result".equals(iq.attrs.get("type"))) {
                throw new XMPPException("iq failed: " + child);
            }
            return iq;
        }

        /**
         * Reads stanzas until the stream ends; true when it ended with a conflict stream error.
         */
        private boolean readStanzas() {
            // Presence and any other top-level elements are skipped. Any exception, including the
            // end-of-stream error from a closed socket, counts as a non-conflict end.
            try {
                while (true) {
                    Node node = next();
                    if ("message".equals(node.name)) {
                        onMessage(node);
                    } else if ("iq".equals(node.name)) {
                        onIQ(node);
                    } else if ("error".equals(node.name)) {
                        // This is the stream-level error element; iq and message errors sit inside
                        // their stanzas and never reach this level.
                        return node.child("conflict") != null;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The next element below the stream, read whole, with local names (Xml.newPullParser is
         * namespace-aware).
         */
        private Node next() throws Exception {
            while (true) {
                int event = parser.next();
                // read consumes each child up to its own end tag, so any END_TAG seen here can
                // only close the stream root.
                if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
                    return read(parser);
                } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                    throw new EOFException("stream closed");
                }
            }
        }

        /**
         * Synchronized so that handshake writes on the session thread and sender-thread writes
         * never interleave within one stanza.
         */
        synchronized void write(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /**
         * Sets closed at once but does the closing on the sender thread, after writes that are
         * already queued. Closing the socket makes the blocked reader throw and end its loop.
         */
        void close() {
            closed = true;
            sender.execute(() -> {
                try {
                    // The closing tag is written only on a ready stream, never into a
                    // half-finished handshake.
                    if (ready) {
                        ready = false;
                        write("</stream:stream>");
                    }
                } catch (IOException ignored) {
                    // closing anyway
                }
                closeSocket();
            });
        }

        /**
         * May run on several threads and more than once; closing an already closed Socket has no
         * effect.
         */
        private void closeSocket() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * Runs on the reading thread, builds the Message there and delivers it on the main thread.
     */
    private void onMessage(Node node) {
        final Message message = new Message();
        message.setNewsId(node.attrs.get("id"));
        String type = node.attrs.get("type");
        // Anything other than error or groupchat, including a missing type, becomes chat.
        message.setType("error".equals(type) ? Message.Type.error : "groupchat".equals(type) ? Message.Type.groupchat : Message.Type.chat);
        message.setFrom(node.attrs.get("from"));
        message.setTo(node.attrs.get("to"));
        Node body = node.child("body");
        if (body != null) {
            message.setBody(body.text.toString());
        }
        Node extension = node.child(Message.EXTENSION);
        if (extension != null) {
            message.setGroupId(extension.attrs.get("groupId"));
            message.setRoomid(extension.attrs.get("roomid"));
            message.setAvatar(extension.attrs.get("avatar"));
            message.setNick(extension.attrs.get("nick"));
            // Only the text value is mapped; any other newstype leaves the Message default in
            // place.
            if (Message.NewsType.text.name().equals(extension.attrs.get("newstype"))) {
                message.setNewstype(Message.NewsType.text);
            }
        }
        handler.post(() -> {
            // The copy-on-write list lets addMessageListener run from any thread while this loop
            // iterates.
            for (XMPPUtils.OnMessageListener listener : messageListeners) {
                listener.onMessage(message);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onIQ(Node node) {
        final String id = node.attrs.get("id");
        // An iq with no id or with an id nobody is waiting for, including a request from the
        // server, is dropped with no answer.
        final XMPPUtils.OnIQRespondListener listener = id == null ? null : pendingIQs.remove(id);
        if (listener == null) {
            return;
        }
        if ("result".equals(node.attrs.get("type"))) {
            // The first child is taken as the payload. An empty result calls onRespond with a null
            // xmlns and a null object.
            Node child = node.children.isEmpty() ? null : node.children.get(0);
            final String xmlns = child == null ? null : child.namespace;
            Object result = null;
            try {
                // A null here, as for a lambda listener, still calls onRespond, but with a null
                // result.
                Class<?> resultClass = resultClass(listener);
                if (child != null && resultClass != null) {
                    result = fromXML(child, resultClass);
                }
            } catch (Exception e) {
                final XMPPError error = new XMPPError("undefined-condition");
                handler.post(() -> listener.OnError(id, error));
                return;
            }
            final Object respond = result;
            handler.post(() -> listener.onRespond(xmlns, respond));
        } else {
            Node error = node.child("error");
            // The first child of error is taken as the condition: <error
            // type="cancel"><item-not-found/></error> gives item-not-found.
            final XMPPError xmppError = new XMPPError(error == null || error.children.isEmpty() ? "undefined-condition" : error.children.get(0).name);
            handler.post(() -> listener.OnError(id, xmppError));
        }
    }

    /**
     * The T of the listener's OnIQRespondListener&lt;T&gt;, as written in its class.
     */
    private static Class<?> resultClass(Object listener) {
        // Looks only at interfaces the listener's own class implements. new
        // OnIQRespondListener<Foo>(){} yields Foo.class; a lambda, a superclass implementation or
        // an argument like List<Foo> yields null.
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == XMPPUtils.OnIQRespondListener.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                return argument instanceof Class ? (Class<?>) argument : null;
            }
        }
        return null;
    }

    private static String elementName(Class<?> c) {
        XMLElement element = c.getAnnotation(XMLElement.class);
        // With no annotation value, class RoomInfo becomes roominfo.
        return element != null && !element.value().isEmpty() ? element.value() : c.getSimpleName().toLowerCase();
    }

    private static String fieldName(Field field) {
        String value = field.getAnnotation(XMLElement.class).value();
        // With an empty value, field groupId becomes groupid.
        return value.isEmpty() ? field.getName().toLowerCase() : value;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come before superclass fields. Java does not fix the order of
        // getDeclaredFields, so neither is the element order within a class.
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(XMLElement.class) || field.isAnnotationPresent(XMLContent.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void toXML(StringBuilder sb, String name, Object bean, String xmlns) throws IllegalAccessException {
        sb.append('<').append(name);
        if (xmlns != null) {
            sb.append(" xmlns=\"").append(Message.escape(xmlns)).append('"');
        }
        sb.append('>');
        for (Field field : fields(bean.getClass())) {
            Object value = field.get(bean);
            // Null fields leave no element at all.
            if (value == null) {
                continue;
            }
            if (field.isAnnotationPresent(XMLContent.class)) {
                sb.append(Message.escape(value.toString()));
            } else if (value instanceof List) {
                // List<Member> members becomes <members><member>...</member></members>, with each
                // item named after its own class.
                sb.append('<').append(fieldName(field)).append('>');
                for (Object item : (List<?>) value) {
                    toXML(sb, elementName(item.getClass()), item, null);
                }
                sb.append("</").append(fieldName(field)).append('>');
            } else if (value instanceof String) {
                sb.append('<').append(fieldName(field)).append('>').append(Message.escape((String) value)).append("</").append(fieldName(field)).append('>');
            } else {
                // Any other value, numbers included, is written as a nested bean built from its
                // own annotated fields.
                toXML(sb, fieldName(field), value, null);
            }
        }
        sb.append("</").append(name).append('>');
    }

    private static Object fromXML(Node node, Class<?> c) throws Exception {
        if (c == String.class) {
            // A String target takes the element's whole concatenated text.
            return node.text.toString();
        }
        // Class.newInstance needs a no-argument constructor the caller can reach.
        Object bean = c.newInstance();
        for (Field field : fields(c)) {
            if (field.isAnnotationPresent(XMLContent.class)) {
                field.set(bean, node.text.toString());
                continue;
            }
            Node child = node.child(fieldName(field));
            // A missing child leaves the field at the value the constructor gave it.
            if (child == null) {
                continue;
            }
            if (List.class.isAssignableFrom(field.getType())) {
                // The item type comes from the field's declared generic type, and every child is
                // read as an item whatever its name.
                Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                List<Object> items = new ArrayList<>();
                for (Node item : child.children) {
                    items.add(fromXML(item, itemClass));
                }
                field.set(bean, items);
            } else {
                field.set(bean, fromXML(child, field.getType()));
            }
        }
        return bean;
    }

    private static Node read(XmlPullParser parser) throws Exception {
        // Attributes are keyed by local name, so two attributes sharing a local name in different
        // namespaces keep only the later one.
        Node node = new Node(parser.getName(), parser.getNamespace());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                node.children.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                // Text between child elements is appended too, so text holds all direct text of
                // the element.
                node.text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return node;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("stream closed");
            }
        }
    }

    private static class Node {
        final String name;
        final String namespace;
        final Map<String, String> attrs = new HashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Node(String name, String namespace) {
            this.name = name;
            this.namespace = namespace;
        }

        /**
         * Matches on local name only, ignoring namespace, and returns the first match.
         */
        Node child(String name) {
            for (Node node : children) {
                if (node.name.equals(name)) {
                    return node;
                }
            }
            return null;
        }
    }
}
