/*
 * Holds the fields of one message stanza and turns them into a single XML string with toXML. Each
 * attribute and the body are written only when non-null, and every value passes through escape
 * first. The mk extension element is written every time, even with no app fields set, so it always
 * carries at least its xmlns. Only toXML reads roomid, newstype, avatar, nick and to, which is why
 * those have setters and no getters.
 */
package com.talrera.common.xmpp.packet;

/**
 * A message stanza. newsId is the stanza's id; the app's extra fields travel as the attributes of
 * one child element: {@code <mk xmlns="urn:talrera:mk" groupId=".." roomid=".." newstype=".."
 * avatar=".." nick=".."/>}, each attribute only when set.
 */
public class Message {
    public static final String EXTENSION = "mk";
    public static final String EXTENSION_XMLNS = "urn:talrera:mk";

    public enum Type {
        chat, groupchat, error
    }

    public enum NewsType {
        text
    }

    /**
     * Defaults to chat, so a message is one-to-one unless setType is called; a null type leaves
     * the type attribute out.
     */
    private Type type = Type.chat;
    private String newsId;
    private String from;
    private String to;
    private String body;
    private String groupId;
    private String roomid;
    private NewsType newstype;
    private String avatar;
    private String nick;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setNewstype(NewsType newstype) {
        this.newstype = newstype;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Example: newsId "7", body "a<b" and no other fields give <message id="7"
     * type="chat"><body>a&lt;b</body><mk xmlns="urn:talrera:mk"/></message>.
     */
    public String toXML() {
        StringBuilder sb = new StringBuilder("<message");
        attribute(sb, "id", newsId);
        attribute(sb, "type", type == null ? null : type.name());
        attribute(sb, "from", from);
        attribute(sb, "to", to);
        sb.append('>');
        if (body != null) {
            sb.append("<body>").append(escape(body)).append("</body>");
        }
        sb.append('<').append(EXTENSION);
        attribute(sb, "xmlns", EXTENSION_XMLNS);
        attribute(sb, "groupId", groupId);
        attribute(sb, "roomid", roomid);
        attribute(sb, "newstype", newstype == null ? null : newstype.name());
        attribute(sb, "avatar", avatar);
        attribute(sb, "nick", nick);
        // The extension is closed as an empty element, because its data lives only in its
        // attributes.
        return sb.append("/></message>").toString();
    }

    /**
     * A null value writes nothing, but an empty string still writes name="".
     */
    private static void attribute(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    /**
     * The ampersand is replaced first. If it came later, the ampersands of the entities already
     * written would be escaped again: "<" would end as "&amp;lt;" instead of "&lt;". Example:
     * a"b'c becomes a&quot;b&apos;c.
     */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
