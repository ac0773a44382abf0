package com.talrera.common.xmpp.packet;

/**
 * The error of an IQ of type error: condition is the name of the error's condition element.
 */
public class XMPPError {
    /**
     * It is undefined-condition when the reply named no condition, and also for failures found on
     * this side.
     */
    private final String condition;

    public XMPPError(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
