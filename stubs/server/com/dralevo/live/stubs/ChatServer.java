// Stands in for the live app's XMPP chat server (domain "mk"), which the app reaches through the
// com.talrera.common.xmpp library; written from that library and the app's message protocol.
package com.dralevo.live.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * XMPP streams on localhost: STARTTLS (required) with the key and self-signed certificate of
 * chat-server.p12 (localhost and 127.0.0.1, password "stand-in"; keyStore() hands it to the clients
 * that trust it), SASL PLAIN against the registered accounts, bind, session,
 * and the group-create IQ (jabber:iq:group:create, answered with a new group id). A message to
 * group.mk names its course room in {@code <mk xmlns="urn:talrera:mk" groupId=".."/>}; the sender
 * joins the room, gets an ack from "mk" with the message's id (type error when refused because the
 * sender, or the body's creator_id, is banned in the room), and the room's other members get the
 * message, which is kept as the room's history. A msg_type "2" body bans (ban_status "1") or
 * unbans information.user_id in the room. A second login of a uid ends the first with a conflict.
 */
public class ChatServer implements Closeable {
    private static final String DOMAIN = "mk";
    private static final String GROUP = "group.mk";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    public static class StoredMessage {
        public final String from;
        public final String newsId;
        public final String body;
        public final long time;

        StoredMessage(String from, String newsId, String body, long time) {
            this.from = from;
            this.newsId = newsId;
            this.body = body;
            this.time = time;
        }
    }

    private final ServerSocket serverSocket;
    private final SSLContext tls;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final Map<String, Connection> online = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> bans = new ConcurrentHashMap<>();
    private final Map<String, List<StoredMessage>> histories = new ConcurrentHashMap<>();
    private final AtomicInteger groupIds = new AtomicInteger(1000);

    /**
     * Listens on the loopback address; port 0 takes a free port.
     */
    public ChatServer(int port) throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(new Thread(this::accept, "chat-server"));
    }

    public static KeyStore keyStore() throws IOException {
        try (InputStream in = ChatServer.class.getResourceAsStream("chat-server.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD);
            return store;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void registerAccount(String uid, String password) {
        accounts.put(uid, password);
    }

    public void addToRoom(String groupId, String uid) {
        room(rooms, groupId).add(uid);
    }

    /**
     * The messages the room accepted, oldest first.
     */
    public List<StoredMessage> history(String groupId) {
        List<StoredMessage> history = histories.get(groupId);
        if (history == null) {
            return new ArrayList<>();
        }
        synchronized (history) {
            return new ArrayList<>(history);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) {
            connection.socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Connection connection = new Connection(serverSocket.accept());
                connections.add(connection);
                start(new Thread(connection, "chat-connection"));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void start(Thread thread) {
        thread.setDaemon(true);
        thread.start();
    }

    private static Set<String> room(Map<String, Set<String>> map, String groupId) {
        return map.computeIfAbsent(groupId, id -> ConcurrentHashMap.newKeySet());
    }

    private static String json(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body == null ? "" : body);
        return m.find() ? m.group(1) : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Only the five predefined entities are turned back, so numeric character references and CDATA
     * sections stay as read, unlike a real XML parser; comments and namespaces are not handled
     * either.
     */
    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private class Connection implements Runnable {
        Socket socket;
        BufferedReader in;
        Writer out;
        boolean secure;
        String uid;
        String jid;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try {
                for (Element e = next(); e != null; e = next()) {
                    if ("stream:stream".equals(e.name)) {
                        write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='mk' version='1.0'><stream:features>"
                                + (!secure ? "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>"
                                : uid == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
                                + "</stream:features>");
                    } else if ("starttls".equals(e.name) && !secure) {
                        startTls();
                    } else if ("auth".equals(e.name)) {
                        auth(e);
                    } else if ("iq".equals(e.name) && uid != null) {
                        iq(e);
                    } else if ("message".equals(e.name) && jid != null) {
                        message(e);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                connections.remove(this);
                if (uid != null) {
                    online.remove(uid, this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }

        synchronized void write(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /**
         * Answers STARTTLS and goes on over TLS, as the server's side of the handshake.
         */
        private void startTls() throws IOException {
            write("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
            SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
            tlsSocket.setUseClientMode(false);
            socket = tlsSocket;
            tlsSocket.startHandshake();
            in = new BufferedReader(new InputStreamReader(tlsSocket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(tlsSocket.getOutputStream(), StandardCharsets.UTF_8);
            secure = true;
        }

        private void auth(Element e) throws IOException {
            // The authorization identity, the first PLAIN field, is ignored here, where a SASL
            // server checks that the authenticated user may act as it; the auth element's
            // mechanism attribute is not checked either.
            String[] plain = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
            if (secure && plain.length == 3 && plain[2].equals(accounts.get(plain[1]))) {
                uid = plain[1];
                write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            } else {
                write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        }

        private void iq(Element e) throws IOException {
            String id = escape(String.valueOf(e.attrs.get("id")));
            Element bind = e.child("bind");
            Element query = e.child("query");
            if (bind != null) {
                Element resource = bind.child("resource");
                // Without a resource element the resource is named "live" here, where an XMPP
                // server makes up a unique one; a resource the client sends is taken as written,
                // with no check of its syntax.
                jid = uid + "@" + DOMAIN + "/" + (resource == null ? "live" : resource.text);
                // Any second bind by the same uid ends the older stream with a conflict, even for
                // a different resource, unlike RFC 6120, which lets one account bind several
                // resources at once.
                Connection old = online.put(uid, this);
                if (old != null && old != this) {
                    old.write("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                    old.socket.close();
                }
                write("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + escape(jid) + "</jid></bind></iq>");
            } else if (e.child("session") != null) {
                write("<iq type='result' id='" + id + "'/>");
            } else if (query != null && "jabber:iq:group:create".equals(query.attrs.get("xmlns"))) {
                String groupId = String.valueOf(groupIds.incrementAndGet());
                addToRoom(groupId, uid);
                Element users = query.child("userlist");
                for (Element user : users == null ? Collections.<Element>emptyList() : users.children) {
                    addToRoom(groupId, user.text.toString());
                }
                write("<iq type='result' id='" + id + "' from='" + GROUP + "'><query xmlns='jabber:iq:group:create'><groupid>" + groupId + "</groupid></query></iq>");
            } else {
                // Every other IQ, roster and ping included, gets service-unavailable here; an XMPP
                // server answers roster requests. Result and error IQs from the client also get
                // this error reply, which RFC 6120 forbids.
                write("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        private void message(Element e) throws IOException {
            Element extension = e.child("mk");
            String groupId = extension == null ? null : extension.attrs.get("groupId");
            if (!GROUP.equals(e.attrs.get("to")) || groupId == null) {
                return;
            }
            String id = e.attrs.get("id");
            Element bodyElement = e.child("body");
            String body = bodyElement == null ? null : bodyElement.text.toString();
            Set<String> members = room(rooms, groupId);
            members.add(uid);
            Set<String> banned = room(bans, groupId);
            String creator = json(body, "creator_id");
            boolean refused = banned.contains(uid) || creator != null && banned.contains(creator);
            write("<message from='mk' to='" + escape(jid) + "'" + (id == null ? "" : " id='" + escape(id) + "'")
                    + " type='" + (refused ? "error" : "chat") + "'/>");
            if (refused) {
                return;
            }
            if ("2".equals(json(body, "msg_type")) && json(body, "user_id") != null) {
                if ("1".equals(json(body, "ban_status"))) {
                    banned.add(json(body, "user_id"));
                } else {
                    banned.remove(json(body, "user_id"));
                }
            }
            List<StoredMessage> history = histories.computeIfAbsent(groupId, g -> Collections.synchronizedList(new ArrayList<>()));
            history.add(new StoredMessage(uid, id, body, System.currentTimeMillis()));
            StringBuilder attributes = new StringBuilder();
            for (Map.Entry<String, String> attribute : extension.attrs.entrySet()) {
                attributes.append(' ').append(attribute.getKey()).append("='").append(escape(attribute.getValue())).append('\'');
            }
            for (String member : members) {
                Connection connection = member.equals(uid) ? null : online.get(member);
                if (connection != null) {
                    connection.write("<message from='" + uid + "@" + DOMAIN + "' to='" + escape(connection.jid) + "'"
                            + (id == null ? "" : " id='" + escape(id) + "'") + " type='chat'>"
                            + (body == null ? "" : "<body>" + escape(body) + "</body>") + "<mk" + attributes + "/></message>");
                }
            }
        }

        /**
         * The next element of the stream, whole; a stream:stream open tag comes back empty; null at
         * the stream's end.
         */
        private Element next() throws IOException {
            while (true) {
                if (readText() == null) {
                    return null;
                }
                String tag = readTag();
                if (tag.startsWith("?")) {
                    continue;
                }
                if (tag.startsWith("/")) {
                    return null;
                }
                Element e = new Element(tag);
                if (!"stream:stream".equals(e.name) && !tag.endsWith("/")) {
                    readChildren(e);
                }
                return e;
            }
        }

        private void readChildren(Element e) throws IOException {
            while (true) {
                String text = readText();
                if (text == null) {
                    throw new IOException("stream ended");
                }
                e.text.append(unescape(text));
                String tag = readTag();
                if (tag.startsWith("/")) {
                    return;
                }
                Element child = new Element(tag);
                e.children.add(child);
                if (!tag.endsWith("/")) {
                    readChildren(child);
                }
            }
        }

        /**
         * The text up to the next '<', which is consumed; null at the end of the input.
         */
        private String readText() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int c = in.read(); c != '<'; c = in.read()) {
                if (c < 0) {
                    return null;
                }
                sb.append((char) c);
            }
            return sb.toString();
        }

        private String readTag() throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int c = in.read(); c != '>'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("stream ended");
                }
                sb.append((char) c);
            }
            return sb.toString().trim();
        }
    }

    private static class Element {
        private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Element(String tag) {
            name = tag.split("[\\s/]", 2)[0];
            Matcher m = ATTRIBUTE.matcher(tag);
            while (m.find()) {
                attrs.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
            }
        }

        Element child(String name) {
            for (Element child : children) {
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }
    }
}
