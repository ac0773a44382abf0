package com.talrera.common.xmpp.core;

public class UserAuthentication {

    /**
     * uid: the user id is the SASL PLAIN authentication id.
     */
    public enum LoginType {
        /**
         * The one value callers pass as the login type.
         */
        uid
    }
}
