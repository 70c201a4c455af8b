/*
 * Runs one WpcfServer for the whole class on a port the operating system freed, backed by a shared
 * RelayHandler, and connects WpcfClients to it. Each test puts its users into the handler's maps
 * before connecting and destroys its clients in a finally block. The tests cover password and
 * token logins, a message and its reply passing between two clients, a second login kicking the
 * first, no login after destroy, login again after the network returns, a peer-server login, the
 * session manager, and the address a server publishes in Redis.
 */
package com.selmelia.base.wpcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.core.WPCFPServer;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.session.ClientSessionManager;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * A WpcfServer with a handler that checks passwords and tokens and relays each message and
 * response to the other user, and WpcfClients on 127.0.0.1. wpcf.conf names Redis on
 * 127.0.0.1:6379, so Redis must be running.
 */
public class WpcfServerTest {

    /**
     * A six-character slice of a new id, appended to every user name; with each test's own prefix,
     * no two tests share a key in HANDLER's maps.
     */
    private static final String RUN = UUIDUtils.createId().substring(0, 6);
    private static final RelayHandler HANDLER = new RelayHandler();
    private static WpcfServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the operating system pick a free port; the probe closes at once so the
        // server can bind it.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server = new WpcfServer("test", port, HANDLER, 4);
        // The handler relays through the server, so it gets the reference once the server exists
        // and before any test sends a message.
        HANDLER.server = server;
        // Blocks until a plain connect succeeds, so no test starts before the server accepts
        // connections.
        waitForPort(port);
    }

    @AfterClass
    public static void stopServer() {
        // Still null if startServer failed before creating the server.
        if (server != null) {
            server.close();
        }
    }

    @Test(timeout = 30000)
    public void signatureLoginChecksThePassword() throws Exception {
        String user = "sig" + RUN;
        HANDLER.passwords.put(user, "secret");
        WpcfClient good = client(user, "secret", new Recorder());
        WpcfClient bad = client(user + "x", "wrong", new Recorder());
        // bad's stored password "right" differs from the "wrong" it sends; storing it after
        // creating the client is enough, since login happens in connect.
        HANDLER.passwords.put(user + "x", "right");
        try {
            assertTrue(good.connect());
            assertEquals(0, good.getLoginStatus());

            assertFalse(bad.connect());
            assertEquals(1, bad.getLoginStatus());
            assertFalse(bad.isLogined());
        } finally {
            good.destroy();
            bad.destroy();
        }
    }

    @Test(timeout = 30000)
    public void tokenLoginAsksTheHandler() throws Exception {
        String user = "tok" + RUN;
        // No password: this client logs in with the token set next, and the handler accepts only
        // "tok-" plus the login name.
        WpcfClient good = client(user, null, new Recorder());
        good.setToken("tok-" + user);
        WpcfClient bad = client(user + "x", null, new Recorder());
        bad.setToken("tok-someone-else");
        try {
            assertTrue(good.connect());
            assertFalse(bad.connect());
            assertEquals(4, bad.getLoginStatus());
        } finally {
            good.destroy();
            bad.destroy();
        }
    }

    @Test(timeout = 30000)
    public void messageReachesTheOtherClientAndItsResponseComesBack() throws Exception {
        String a = "a" + RUN;
        String b = "b" + RUN;
        HANDLER.passwords.put(a, "pa");
        HANDLER.passwords.put(b, "pb");
        // Each is the other's peer, so the handler sends a's traffic to b and b's to a.
        HANDLER.peers.put(a, b);
        HANDLER.peers.put(b, a);
        Recorder ra = new Recorder();
        Recorder rb = new Recorder();
        WpcfClient ca = client(a, "pa", ra);
        final WpcfClient cb = client(b, "pb", rb);
        // b's recorder answers every message through cb, addressed to a.
        rb.replier = cb;
        rb.replyTo = a;
        try {
            assertTrue(ca.connect());
            assertTrue(cb.connect());

            String messageId = UUIDUtils.createId();
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // The message goes to the server, then RelayHandler.receivedMessage, then
            // server.sendMessage to b, then rb.receivedMessage, which queues it and sends the
            // reply through cb.
            assertNotNull(ca.sendMessage(messageId, CommandConstants.TOK_ECHO, body, b));

            // poll waits up to 10 seconds and then gives null, which the assertion reports.
            Object[] got = rb.received.poll(10, TimeUnit.SECONDS);
            assertNotNull("b received nothing", got);
            assertEquals(messageId, got[0]);
            assertEquals(CommandConstants.TOK_ECHO, got[1]);
            assertArrayEquals(body, (byte[]) got[2]);

            // Recorder sends the reply as TOK_ECHO with its top bit set, and the test expects a to
            // see it as TOK_ECHO_RESP under the same message id.
            Object[] resp = ra.responses.poll(10, TimeUnit.SECONDS);
            assertNotNull("a got no response", resp);
            assertEquals(messageId, resp[0]);
            assertEquals(CommandConstants.TOK_ECHO_RESP, resp[1]);
            assertEquals("re:hello", new String((byte[]) resp[2], StandardCharsets.UTF_8));
        } finally {
            ca.destroy();
            cb.destroy();
        }
    }

    @Test(timeout = 30000)
    public void secondLoginOfTheSameUserKicksTheFirst() throws Exception {
        String user = "kick" + RUN;
        HANDLER.passwords.put(user, "pk");
        Recorder first = new Recorder();
        WpcfClient c1 = client(user, "pk", first);
        WpcfClient c2 = client(user, "pk", new Recorder());
        try {
            assertTrue(c1.connect());
            // c2 logs in with the same name and password while c1 is still connected.
            assertTrue(c2.connect());
            assertTrue("first client not kicked", first.kicked.await(10, TimeUnit.SECONDS));
            assertTrue(c1.isKickedOutByServer());
            // c1 may still report a login just after the kick, so this waits up to 5 seconds for
            // isLogined to turn false.
            for (int i = 0; i < 50 && c1.isLogined(); i++) {
                Thread.sleep(100);
            }
            assertFalse(c1.isLogined());
            assertTrue(c2.isLogined());
            assertTrue(server.isUserOnline(user));
        } finally {
            c1.destroy();
            c2.destroy();
        }
    }

    @Test(timeout = 30000)
    public void clientDestroyedWhileWaitingToReconnectDoesNotLogInAgain() throws Exception {
        String user = "gone" + RUN;
        HANDLER.passwords.put(user, "pg");
        // The user is its own peer, so the echo sent below comes back to the same client.
        HANDLER.peers.put(user, user);
        WpcfClient c = client(user, "pg", new Recorder());
        try {
            assertTrue(c.connect());
            // Only RelayHandler.receivedMessage stores a session, so this message is what puts the
            // server side of c's connection into HANDLER.sessions.
            c.sendMessage(UUIDUtils.createId(), CommandConstants.TOK_ECHO, new byte[0], user);
            for (int i = 0; i < 50 && !HANDLER.sessions.containsKey(user); i++) {
                Thread.sleep(100);
            }
            // the server drops the connection: the client would log in again 5 s later
            HANDLER.sessions.get(user).closeNow();
            // Waits for the client to notice the drop, then a little longer, so destroy lands
            // inside the reconnect delay.
            for (int i = 0; i < 50 && c.isLogined(); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(500);
            c.destroy();
            // 7 seconds outlasts the 5 second delay, so any reconnect still scheduled would have
            // run by now.
            Thread.sleep(7000);
            assertFalse(c.isLogined());
            assertFalse(server.isUserOnline(user));
        } finally {
            // Called again here so the client is released even when an assertion above fails.
            c.destroy();
        }
    }

    @Test(timeout = 30000)
    public void peerServerLogsInWithTheClusterPassword() throws Exception {
        // Logs in under a name of this form with the peer password from WPCFPConfig; the handler's
        // maps hold no entry for it, yet the test expects success.
        WpcfClient peer = client("$$$server-127.0.0.2:" + RUN, WPCFPConfig.getInstance().getPeerPassword(), new Recorder());
        try {
            assertTrue(peer.connect());
        } finally {
            peer.destroy();
        }
    }

    @Test(timeout = 30000)
    public void networkOffAndOnAgainLogsInAgain() throws Exception {
        String user = "net" + RUN;
        HANDLER.passwords.put(user, "pn");
        WpcfClient c = client(user, "pn", new Recorder());
        try {
            assertTrue(c.connect());
            // Turning the network off drops the login at once, as the next assertion checks.
            c.setSystemNetworkStatus(false);
            assertFalse(c.isLogined());
            c.setSystemNetworkStatus(true);
            // Waits up to 15 seconds for the client to log in again on its own.
            for (int i = 0; i < 150 && !c.isLogined(); i++) {
                Thread.sleep(100);
            }
            assertTrue(c.isLogined());
        } finally {
            c.destroy();
        }
    }

    @Test(timeout = 30000)
    public void clientOfTheSessionManagerReportsItsLogin() throws Exception {
        CommUser user = new CommUser();
        user.setName("csm" + RUN);
        user.setPassword("pc");
        HANDLER.passwords.put(user.getName(), "pc");
        CommServer commServer = new CommServer();
        // getClient later finds the client by this name.
        commServer.setName("test");
        commServer.setAddress("127.0.0.1");
        commServer.setPort(port);
        ClientSessionManager manager = new ClientSessionManager(user);
        try {
            assertTrue(manager.createClient(user, commServer));
        } finally {
            manager.getClient("test").close();
        }
    }

    @Test(timeout = 30000)
    public void serverGivenAnotherPortBeforeItStartsPublishesThatPort() throws Exception {
        int other;
        try (ServerSocket probe = new ServerSocket(0)) {
            other = probe.getLocalPort();
        }
        // Built with the port the class server already holds, then moved to the free port other
        // before start, so a listener on other can only be this server.
        WPCFPServer moved = new WPCFPServer("moved", port, HANDLER, 0, 4);
        moved.setServerPort(other);
        moved.start();
        Jedis redis = new Jedis("127.0.0.1", 6379);
        try {
            waitForPort(other);
            boolean published = false;
            for (int i = 0; i < 50 && !published; i++) {
                Thread.sleep(100);
                // Polls up to 5 seconds for any value in the Redis hash wpcfServers ending in a
                // colon and the new port.
                published = redis.hvals("wpcfServers").stream().anyMatch(v -> v.endsWith(":" + other));
            }
            assertTrue("the address with port " + other + " is not published", published);
        } finally {
            moved.close();
            redis.disconnect();
        }
    }

    private static WpcfClient client(String user, String password, Recorder recorder) {
        return new WpcfClient("test", "127.0.0.1", port, user, password, recorder, 2, null);
    }

    static void waitForPort(int port) throws InterruptedException {
        // Tries up to 100 times, 100 ms apart, so about 10 seconds; the first accepted connection
        // returns, and try-with-resources closes its socket.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("nothing listens on " + port);
    }

    /** Passwords and tokens ("tok-" + user) for logins; relays every message to the user's peer and keeps the sender's session. */
    static class RelayHandler implements WpcfServerHandler {
        /**
         * Concurrent maps, since tests write them while the server's threads read them.
         */
        final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
        final Map<String, String> peers = new ConcurrentHashMap<String, String>();
        final Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
        /**
         * volatile because startServer sets it on the test thread while the server's threads read
         * it.
         */
        volatile WpcfServer server;

        public void onUserSessionClosed(String clientLoginName) {
        }

        public void receivedMessage(IoSession session, String loginName, String messageId, int command, byte[] body) {
            // Keeps the sender's session; the reconnect test closes it to cut that user's
            // connection.
            sessions.put(loginName, session);
            server.sendMessage(peers.get(loginName), messageId, command, body);
        }

        public void messageResponsed(String loginName, String messageId, int command, byte[] body) {
            // Responses are relayed the same way, to the responder's peer.
            server.sendMessage(peers.get(loginName), messageId, command, body);
        }

        public String getUserPassword(String loginName, byte[] extendedInformation) {
            // Looks the name up in passwords, which each test fills before connecting.
            return passwords.get(loginName);
        }

        public boolean verifyToken(String loginName, String token, byte[] extendedInformation) {
            return ("tok-" + loginName).equals(token);
        }
    }

    /** Records what a client gets; when it has a replier, answers each message with "re:" + body. */
    static class Recorder implements WpcfClientHandler {
        /**
         * Each entry is {messageId, command, body}, taken by the tests with poll.
         */
        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
        final BlockingQueue<Object[]> responses = new LinkedBlockingQueue<Object[]>();
        /**
         * Opened by the first kick notice.
         */
        final CountDownLatch kicked = new CountDownLatch(1);
        /**
         * Set by a test after the client exists; volatile because a network thread reads it.
         */
        volatile WpcfClient replier;
        volatile String replyTo;

        public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody) {
            received.add(new Object[] {messageId, command, messageBody});
            if (replier != null) {
                byte[] reply = ("re:" + new String(messageBody, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // Replies under the same message id with the command's top bit set, addressed to
                // replyTo.
                replier.sendMessage(messageId, command | 0x80000000, reply, replyTo);
            }
        }

        public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody) {
            responses.add(new Object[] {messageId, command, messageBody});
        }

        public void kickedOutByServer() {
            kicked.countDown();
        }
    }
}
