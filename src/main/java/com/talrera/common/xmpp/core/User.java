package com.talrera.common.xmpp.core;

/**
 * The logged-in user; jid is the full JID the server bound.
 */
public class User {
    /**
     * Fixed at construction; each later login makes a new User.
     */
    private final String jid;

    public User(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }
}
