package com.talrera.common.xmpp.packet;

public class IQ {

    /**
     * Written lower-cased as the iq's type attribute.
     */
    public enum Type {
        /**
         * Written lower-cased, so SET becomes type="set".
         */
        GET, SET, RESULT, ERROR
    }
}
