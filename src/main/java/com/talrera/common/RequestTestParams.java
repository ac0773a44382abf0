/*
 * Request body for a group IQ: a query element that adds a list of UserId child elements to what
 * BaseReqIQParams holds, such as the xmlns that callers set.
 */
package com.talrera.common;

import com.talrera.common.module.common.bean.BaseReqIQParams;
import com.talrera.common.xmpp.annotation.XMLElement;

import java.util.List;

@XMLElement("query")
public class RequestTestParams extends BaseReqIQParams{
    @XMLElement()
    List<UserId> userlist;

    public List<UserId> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<UserId> userlist) {
        this.userlist = userlist;
    }

}
