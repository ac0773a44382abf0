/*
 * IQ result model holding only a jid element; unlike TestIQResults, it declares no class-level
 * element name.
 */
package com.talrera.common;

import com.talrera.common.module.common.bean.BaseIQResults;
import com.talrera.common.xmpp.annotation.XMLElement;

public class Vcard extends BaseIQResults {
    @XMLElement()
    private String jid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
