package com.talrera.common.module.common.bean;

/**
 * Base of the beans sent as the child element of an IQ; xmlns is written on that element.
 */
public abstract class BaseReqIQParams {
    /**
     * When this is null, no xmlns attribute is written on the element.
     */
    private String xmlns;

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }
}
