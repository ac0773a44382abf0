/*
 * Reply model for a query IQ: the groupid child element of the response maps into this field, on
 * top of BaseIQResults.
 */
package com.talrera.common;

import com.talrera.common.module.common.bean.BaseIQResults;
import com.talrera.common.xmpp.annotation.XMLElement;

@XMLElement("query")
public class TestIQResults extends BaseIQResults {
    @XMLElement()
    private String groupid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
