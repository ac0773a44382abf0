/*
 * Runs test XMPP actions: login with a fixed uid, logout, a group-create IQ and a group chat text
 * message. Each public method takes a View, which fits an Android click handler. login goes
 * through XMPPUtils.login and only writes the outcome to the log. sendIq sends a RequestTestParams
 * holding three UserId entries and types the reply as TestIQResults. sendMessage reads the sender
 * JID from XMPPConnection.getUser(), so a user must already be set on the connection.
 */
package com.talrera.common;

import android.view.View;

import com.talrera.common.utils.log.ALLog;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.exception.NoNetworkException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.packet.XMPPError;
import com.talrera.common.xmpp.utils.XMPPUtils;
import com.dralevo.live.util.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class ImText {

    public void login(View view) {
        ALLog.e("开始登录");
        // Both callbacks only write to the log; the error branch includes the XMPPException
        // message.
        XMPPUtils.login("600029","YOUR_PASSWORD", UserAuthentication.LoginType.uid, new XMPPUtils.OnXMPPLoginListener() {
            @Override
            public void onSuccess(User user) {
                ALLog.e("登录成功");
            }

            @Override
            public void OnError(XMPPException e) {
                ALLog.e("登录失败 = "+ e.getMessage());
            }
        });
    }
    public void logout(View view){

        XMPPUtils.logout();
    }

    public void sendIq(View view) {

        RequestTestParams params = new RequestTestParams();
        params.setXmlns("jabber:iq:group:create");
        List<UserId> userIds = new ArrayList<>();
        UserId  id1 = new UserId();
        id1.setUserid("330088");
        UserId  id2 = new UserId();
        id2.setUserid("330089");
        UserId  id3 = new UserId();
        id3.setUserid("330082");
        userIds.add(id1);
        userIds.add(id2);
        userIds.add(id3);
        params.setUserlist(userIds);
        try {
            // Sent as a SET IQ addressed to group.mk, with the listener's type parameter giving
            // the result model. NoNetworkException is thrown by the call itself, before any
            // callback, and is reported through ErrorUtils.
            XMPPUtils.sendIQ(params, new XMPPUtils.OnIQRespondListener<TestIQResults>() {
                @Override
                public void onRespond(String xmlns, TestIQResults result) {

                }

                @Override
                public void OnError(String id, XMPPError error) {
                }
            },"group.mk", IQ.Type.SET);

        } catch (NoNetworkException e) {
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }

    }

    public void sendMessage(View view) {
        Message message = new Message();
        message.setType(Message.Type.groupchat);
        message.setRoomid("2");
        // If getUser() returns null, getJid() throws here; the message goes to club.mk with room
        // id 2 as plain text.
        message.setFrom(XMPPConnection.getUser().getJid());
        message.setTo("club.mk");
        message.setBody("hello");
        message.setNewstype(Message.NewsType.text);
        message.setAvatar("");
        message.setNick("1234");
        XMPPUtils.sendMessage(message);
    }

}
