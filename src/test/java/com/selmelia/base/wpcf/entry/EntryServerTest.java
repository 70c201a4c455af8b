/*
 * Integration tests of the entry server against the Redis instance whose "host:port" address comes
 * from the configuration. The first test starts a real server on a free port and polls Redis until
 * that server has a key in wpcfServers and an entry in wpcfUserCount. It then starts the entry
 * server and a client that knows only the entry address, and checks that the login succeeds and
 * that the server lists the user online. The second test holds a port before the server tries to
 * bind it, then checks that no registered key ends with that port. Both tests close their client,
 * server and Redis connection in finally blocks.
 */
package com.selmelia.base.wpcf.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfServer;
import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.ServerSocket;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * EntryServer with Redis (the address in wpcf.conf, 127.0.0.1:6379): a client that is given only
 * the entry server's address is sent to the real server and logs in there.
 */
public class EntryServerTest {

    @Test(timeout = 60000)
    public void clientGivenTheEntryServerFindsTheRealServerAndLogsIn() throws Exception {
        // Six characters of a fresh id make the login name differ between runs.
        final String user = "entry" + UUIDUtils.createId().substring(0, 6);
        int serverPort = freePort();
        int entryPort = freePort();

        // The configured address is split on ':'; an address without a port makes the index [1]
        // below throw.
        String[] redisAddr = WPCFPConfig.getInstance().getRedisServer().split(":");
        Jedis redis = new Jedis(redisAddr[0], Integer.parseInt(redisAddr[1]));
        // These start as null so that finally can tell how far construction got before closing
        // anything.
        WpcfServer server = null;
        WpcfClient client = null;
        try {
            // Servers left registered by earlier tests in this JVM would compete with ours.
            for (String key : redis.hgetAll("wpcfServers").keySet()) {
                redis.hdel("wpcfServers", key);
                redis.del(key + "-usersSet");
            }
            server = new WpcfServer("real", serverPort, new WpcfServerHandler() {
                public void onUserSessionClosed(String clientLoginName) {
                }

                public void receivedMessage(IoSession session, String loginName, String messageId, int command, byte[] body) {
                }

                public void messageResponsed(String loginName, String messageId, int command, byte[] body) {
                }

                public String getUserPassword(String loginName, byte[] extendedInformation) {
                    // Only the generated name authenticates, with password "pw"; any other name
                    // gets null.
                    return user.equals(loginName) ? "pw" : null;
                }

                public boolean verifyToken(String loginName, String token, byte[] extendedInformation) {
                    // Token login is refused; the client below logs in with a password.
                    return false;
                }
            }, 2);
            // The real server is offered once it has registered and reported its user count.
            String registered = null;
            // Polls up to 150 times at 100 ms, about 15 s, inside the 60 s timeout. A key matches
            // by its ":port" suffix, and only once wpcfUserCount also holds it; the value kept in
            // registered is checked only for non-null.
            for (int i = 0; i < 150 && registered == null; i++) {
                Thread.sleep(100);
                Map<String, String> servers = redis.hgetAll("wpcfServers");
                for (String key : servers.keySet()) {
                    if (key.endsWith(":" + serverPort) && redis.hget("wpcfUserCount", key) != null) {
                        registered = servers.get(key);
                    }
                }
            }
            assertNotNull("real server not registered in Redis", registered);

            // The entry server starts only after the real server is in Redis, so its lookup can
            // find it.
            new EntryServer().init(entryPort);

            // The host is null and the port is 0, with the entry address as the last argument, so
            // a successful connect shows the entry server led the client to the real one.
            client = new WpcfClient("real", null, 0, user, "pw", new WpcfClientHandler() {
                public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody) {
                }

                public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody) {
                }

                public void kickedOutByServer() {
                }
            }, 2, "127.0.0.1:" + entryPort);

            assertTrue(client.connect());
            // A true result from connect is not taken as a login by itself: the status and the
            // server's online list are checked as well.
            assertEquals(0, client.getLoginStatus());
            assertTrue(server.isUserOnline(user));
        } finally {
            if (client != null) {
                client.destroy();
            }
            if (server != null) {
                server.close();
            }
            // Cleanup removes only this test's port, together with its -usersSet key, and leaves
            // other servers' entries in place.
            for (String key : redis.hgetAll("wpcfServers").keySet()) {
                if (key.endsWith(":" + serverPort)) {
                    redis.hdel("wpcfServers", key);
                    redis.del(key + "-usersSet");
                }
            }
            redis.disconnect();
        }
    }

    @Test(timeout = 30000)
    public void serverWhosePortIsTakenIsNotOfferedToClients() throws Exception {
        String[] redisAddr = WPCFPConfig.getInstance().getRedisServer().split(":");
        Jedis redis = new Jedis(redisAddr[0], Integer.parseInt(redisAddr[1]));
        WpcfServer server = null;
        // The try-with-resources socket keeps the port bound for the whole body, so the server's
        // own bind on it cannot succeed.
        try (ServerSocket taken = new ServerSocket(0)) {
            int port = taken.getLocalPort();
            server = new WpcfServer("real", port, new WpcfServerHandler() {
                public void onUserSessionClosed(String clientLoginName) {
                }

                public void receivedMessage(IoSession session, String loginName, String messageId, int command, byte[] body) {
                }

                public void messageResponsed(String loginName, String messageId, int command, byte[] body) {
                }

                public String getUserPassword(String loginName, byte[] extendedInformation) {
                    return null;
                }

                public boolean verifyToken(String loginName, String token, byte[] extendedInformation) {
                    return false;
                }
            }, 2);
            // a message to a user online nowhere comes back once the server has started up
            assertNotNull(server.sendMessage("nobody", UUIDUtils.createId(), 1, new byte[0]));
            for (String key : redis.hgetAll("wpcfServers").keySet()) {
                assertFalse("a server that could not bind its port is offered: " + key, key.endsWith(":" + port));
            }
        } finally {
            if (server != null) {
                server.close();
            }
            redis.disconnect();
        }
    }

    /**
     * Binding port 0 lets the OS pick a free port; the socket closes on return, so the port is
     * open for the test to bind.
     */
    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }
}
