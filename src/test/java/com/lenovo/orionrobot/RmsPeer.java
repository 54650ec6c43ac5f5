/*
 * Holds the WebSocket helpers shared by the app tests: a Server and a Client from the
 * Java-WebSocket library, a bounded next() and an await() poll. Server and Client each add every
 * received text to a blocking queue. The library calls them on its own threads, and the test
 * thread meets them only through that queue. assertEachConnectKeepsOneConnectionAndOneSender uses
 * these pieces to drive the connect button through a server-side close, a reconnect, a second
 * connect while connected, and destroy, timing the texts between steps.
 */
package com.lenovo.orionrobot;

import android.view.View;
import android.widget.EditText;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The tests' own WebSocket peers on 127.0.0.1: each keeps the texts it receives. */
final class RmsPeer {

    /** Waits at most 10 s for the next text. */
    static String next(BlockingQueue<String> texts) throws InterruptedException {
        // poll returns null on timeout. That null is turned into an AssertionError, so the test
        // fails here with a message instead of at a later null dereference.
        String text = texts.poll(10, TimeUnit.SECONDS);
        if (text == null) {
            throw new AssertionError("nothing received in 10 s");
        }
        return text;
    }

    /** Waits at most 10 s for the condition. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 10 s in nanoseconds. nanoTime is monotonic, so wall-clock changes cannot cut the wait
        // short or stretch it.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not in 10 s: " + what);
            }
            // The condition is rechecked every 20 ms until it holds or the deadline passes.
            Thread.sleep(20);
        }
    }

    /**
     * Connects the screen to rms; the server drops the link and the user connects again, then
     * again while connected, then the screen is destroyed: one connection, one sender every 2 s,
     * none after destroy.
     */
    static void assertEachConnectKeepsOneConnectionAndOneSender(ActivityController<?> controller, Server rms,
            String tag) throws InterruptedException {
        ((EditText) controller.get().findViewById(R.id.edText_1)).setText("127.0.0.1");
        View connect = controller.get().findViewById(R.id.connect_btn_1);
        connect.performClick();
        // The first text proves the first connection is up before the server closes it.
        next(rms.received);

        // The server closes every link itself. The await below then waits for the tag to log the
        // exact line compared against, so the next click starts from a closed connection.
        rms.getConnections().forEach(WebSocket::close);
        await("closed", () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("连接关闭")));
        // Texts queued before the close are dropped, so the gap timing starts with the new
        // connection's texts.
        rms.received.clear();
        connect.performClick();
        next(rms.received);
        long last = System.nanoTime();
        // Two more texts must each follow the previous one by at least 1500 ms. A second sender
        // running alongside would produce a shorter gap and fail here.
        for (int i = 0; i < 2; i++) {
            next(rms.received);
            long gap = (System.nanoTime() - last) / 1_000_000;
            if (gap < 1500) {
                throw new AssertionError("two texts " + gap + " ms apart");
            }
            last = System.nanoTime();
        }

        connect.performClick();
        next(rms.received);
        // After the click on an open connection, the server must settle on a single open link.
        // This is awaited because an old link may still be closing.
        await("one connection", () -> rms.getConnections().size() == 1);

        controller.pause().stop().destroy();
        await("no connection", () -> rms.getConnections().isEmpty());
        // The queue is cleared only after the last link is gone. Then 2500 ms, longer than the 2 s
        // period, must pass with nothing new arriving.
        rms.received.clear();
        if (rms.received.poll(2500, TimeUnit.MILLISECONDS) != null) {
            throw new AssertionError("sent after destroy");
        }
    }

    static class Server extends WebSocketServer {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        Server(int port) throws InterruptedException {
            super(new InetSocketAddress("127.0.0.1", port));
            // Reuse-address lets a test bind the same port again soon after the previous server on
            // it was stopped.
            setReuseAddr(true);
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) { received.add(message); }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }
    }

    static class Client extends WebSocketClient {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        Client(int port) throws Exception {
            super(new URI("ws://127.0.0.1:" + port));
            // connectBlocking waits up to 10 s for the handshake. The AssertionError thrown on
            // failure is what WebSocketChatServerTest's retry loop catches.
            if (!connectBlocking(10, TimeUnit.SECONDS)) {
                throw new AssertionError("no connection to port " + port);
            }
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { received.add(message); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
    }

    private RmsPeer() {
    }
}
