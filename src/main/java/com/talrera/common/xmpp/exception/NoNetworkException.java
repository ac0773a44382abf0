package com.talrera.common.xmpp.exception;

/**
 * Thrown when a stanza is to be sent while no session is connected.
 */
public class NoNetworkException extends Exception {

    /**
     * Thrown by sendIQ before any id is taken or any listener is stored.
     */
    public NoNetworkException(String message) {
        super(message);
    }
}
