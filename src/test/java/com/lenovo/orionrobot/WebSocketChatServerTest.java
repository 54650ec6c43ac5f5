/*
 * Checks that WebSocketChatServer sends every text it receives, with a fixed prefix, to every
 * client still open, including the sender. It uses two RmsPeer clients on a free local port. After
 * one client closes, only the remaining one gets the next relay.
 */
package com.lenovo.orionrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WebSocketChatServerTest {

    @Test
    public void relaysEachTextToEveryOpenClient() throws Exception {
        int port;
        // Binding port 0 picks a free port, which is released at once so the server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WebSocketChatServer server = new WebSocketChatServer("127.0.0.1", port);
        server.setReuseAddr(true);
        server.start();
        try {
            RmsPeer.Client a = connect(port);
            RmsPeer.Client b = connect(port);
            a.send("hello");
            assertEquals("服务器转发：hello", RmsPeer.next(a.received));
            assertEquals("服务器转发：hello", RmsPeer.next(b.received));

            b.closeBlocking();
            a.send("again");
            assertEquals("服务器转发：again", RmsPeer.next(a.received));
            // This is checked without waiting, once a's copy has come back, so it shows that b got
            // nothing by then.
            assertTrue(b.received.isEmpty());
        } finally {
            server.stop(1000);
        }
    }

    /** The server may still be binding its port: retry for a few seconds. */
    private static RmsPeer.Client connect(int port) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            try {
                // There is no pause between tries because each constructor call already waits up
                // to 10 s for its handshake.
                return new RmsPeer.Client(port);
            } catch (AssertionError notYet) {
                if (System.nanoTime() > deadline) {
                    throw notYet;
                }
            }
        }
    }
}
