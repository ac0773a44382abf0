/*
 * Tests the XMPP client against a local ChatServer stub and a raw socket. The first test logs a
 * lecturer in through the shared `XMPPUtils` connection and a student through a separate
 * `XMPPConnection`. It then checks, in order, room messaging and acknowledgement, banning, group
 * creation by IQ and the broadcasts sent for login and logout. The second test plays a server that
 * offers only PLAIN without TLS and checks the client gives up before sending credentials. Both
 * tests point the client at their port through the "live.xmpp.port" property, and `await` polls
 * while idling the main looper, so callbacks posted there get to run.
 */
package com.talrera.common.xmpp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dralevo.live.stubs.ChatServer;
import com.talrera.common.RequestTestParams;
import com.talrera.common.TestIQResults;
import com.talrera.common.UserId;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.packet.XMPPError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XMPPUtilsTest {

    @Test
    public void aRoomMessageIsAcknowledgedAndReachesTheOtherMemberUntilTheSenderIsBanned() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources shuts the server down
        // after the test.
        try (ChatServer server = new ChatServer(0)) {
            server.registerAccount("101", "a");
            server.registerAccount("102", "b");
            server.addToRoom("7", "102");
            // The client reads its port from this property, so it must be set before any login.
            System.setProperty("live.xmpp.port", String.valueOf(server.getPort()));
            List<Message> lecturerInbox = new ArrayList<>();
            List<Message> studentInbox = new ArrayList<>();
            List<User> users = new ArrayList<>();
            XMPPUtils.OnXMPPLoginListener login = new XMPPUtils.OnXMPPLoginListener() {
                @Override
                public void onSuccess(User user) {
                    users.add(user);
                }

                @Override
                public void OnError(XMPPException e) {
                    throw new AssertionError(e);
                }
            };
            // Initialised before login with the application context.
            XMPPUtils.init(RuntimeEnvironment.getApplication());
            XMPPUtils.addMessageListener(lecturerInbox::add);
            XMPPUtils.login("101", "a", UserAuthentication.LoginType.uid, login);
            XMPPConnection student = new XMPPConnection(null);
            student.addMessageListener(studentInbox::add);
            student.login("102", "b", UserAuthentication.LoginType.uid, login);
            // Both logins finish asynchronously, and the listener counts them as they succeed.
            await(() -> users.size() == 2);
            // Both accounts start with "10", so this only shows that a current user is set.
            assertTrue(XMPPConnection.getUser().getJid().startsWith("10"));

            XMPPUtils.sendMessage(message("n1", "101", "{\"msg_type\":\"1\",\"information\":{\"message\":\"<hi> & bye\"},\"mid\":\"n1\"}"));
            // The sender gets an acknowledgement from "mk" carrying the same news id, while the
            // room member gets the message itself.
            await(() -> lecturerInbox.size() == 1 && studentInbox.size() == 1);
            assertEquals("mk", lecturerInbox.get(0).getFrom());
            assertEquals("n1", lecturerInbox.get(0).getNewsId());
            assertEquals(Message.Type.chat, lecturerInbox.get(0).getType());
            Message received = studentInbox.get(0);
            assertEquals("101@mk", received.getFrom());
            assertEquals("7", received.getGroupId());
            assertEquals("n1", received.getNewsId());
            // Text with "<" and "&" survives the XML round trip unchanged.
            assertTrue(received.getBody().contains("<hi> & bye"));

            // A type "2" message with ban status "1" bans 102, and the student is told of it too.
            XMPPUtils.sendMessage(message("n2", "101", "{\"msg_type\":\"2\",\"information\":{\"user_id\":\"102\",\"ban_status\":\"1\"},\"mid\":\"n2\"}"));
            await(() -> studentInbox.size() == 2);
            student.sendMessage(message("n3", "102", "{\"msg_type\":\"1\",\"mid\":\"n3\"}"));
            await(() -> studentInbox.size() == 3);
            // After the ban, the student's message comes back as an error and is not stored, so
            // the room history holds only n1 and n2.
            assertEquals(Message.Type.error, studentInbox.get(2).getType());
            assertEquals(2, server.history("7").size());

            RequestTestParams params = new RequestTestParams();
            params.setXmlns("jabber:iq:group:create");
            UserId id = new UserId();
            id.setUserid("102");
            params.setUserlist(Collections.singletonList(id));
            List<String> groupIds = new ArrayList<>();
            // A SET IQ with the create-group namespace and one member, sent to "group.mk", should
            // answer with a new group id.
            XMPPUtils.sendIQ(params, new XMPPUtils.OnIQRespondListener<TestIQResults>() {
                @Override
                public void onRespond(String xmlns, TestIQResults result) {
                    groupIds.add(result.getGroupid());
                }

                @Override
                public void OnError(String id, XMPPError error) {
                    throw new AssertionError(error.getCondition());
                }
            }, "group.mk", IQ.Type.SET);
            await(() -> groupIds.size() == 1);
            assertTrue(Integer.parseInt(groupIds.get(0)) > 0);

            XMPPUtils.logout();
            student.logout();
            // Idling the main looper delivers the broadcasts that logging out posted.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> actions = new ArrayList<>();
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                actions.add(intent.getAction());
            }
            assertTrue(actions.contains("com.talrera.common.action.login_success"));
            assertTrue(actions.contains("com.talrera.common.action.connection.closed"));
        }
    }

    @Test
    public void aServerThatOffersNoTlsNeverGetsThePassword() throws Exception {
        // A plain socket on loopback with a backlog of 1 plays a server that never offers TLS.
        try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("live.xmpp.port", String.valueOf(plain.getLocalPort()));
            List<XMPPException> refused = new ArrayList<>();
            // The login runs in the background, so this returns before the server side below
            // accepts.
            new XMPPConnection(null).login("101", "a", UserAuthentication.LoginType.uid, new XMPPUtils.OnXMPPLoginListener() {
                @Override
                public void onSuccess(User user) {
                    throw new AssertionError("logged in without TLS");
                }

                @Override
                public void OnError(XMPPException e) {
                    refused.add(e);
                }
            });
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            try (Socket client = plain.accept()) {
                // A 10-second read timeout makes the test fail with an exception, not hang, if the
                // client never closes.
                client.setSoTimeout(10000);
                // The features offer only the PLAIN mechanism and no STARTTLS.
                client.getOutputStream().write(("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='mk' version='1.0'>"
                        + "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms></stream:features>")
                        .getBytes(StandardCharsets.UTF_8));
                InputStream in = client.getInputStream();
                // Records every byte the client sends until it closes the connection.
                for (int b = in.read(); b != -1; b = in.read()) {
                    sent.write(b);
                }
            }
            await(() -> refused.size() == 1);
            // The client must report an error without ever starting SASL authentication.
            assertFalse(sent.toString("UTF-8").contains("<auth"));
        }
    }

    /**
     * Builds a chat message from the given uid to "group.mk" in room "7".
     */
    private static Message message(String newsId, String uid, String body) {
        Message message = new Message();
        message.setNewsId(newsId);
        message.setType(Message.Type.chat);
        message.setFrom(uid + "@mk");
        message.setTo("group.mk");
        message.setBody(body);
        message.setGroupId("7");
        return message;
    }

    /**
     * The condition is checked before each sleep, and the loop fails with "timed out" once 10 s
     * have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Runs main-looper tasks on each pass, since listeners and broadcasts may be posted
            // there.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
