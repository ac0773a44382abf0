/*
 * One user id element; @XMLContent puts the id in the element's text, not in a child element.
 */
package com.talrera.common;

import com.talrera.common.xmpp.annotation.XMLContent;
import com.talrera.common.xmpp.annotation.XMLElement;

@XMLElement
public class UserId {
    @XMLContent
    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }


    public String getUserid() {
        return userid;
    }

}
