/*
 * A checked exception of the XMPP layer, with a message and optionally a wrapped cause.
 */
package com.talrera.common.xmpp.core;

public class XMPPException extends Exception {

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }
}
