package com.lenovo.orionrobot;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.robolectric.shadows.ShadowLog;

/** The tests' own WebSocket peers on 127.0.0.1: each keeps the texts it receives. */
final class RmsPeer {

    /** Waits at most 10 s for the next text. */
    static String next(BlockingQueue<String> texts) throws InterruptedException {
        String text = texts.poll(10, TimeUnit.SECONDS);
        if (text == null) {
            throw new AssertionError("nothing received in 10 s");
        }
        return text;
    }

    /** Waits at most 10 s for the condition. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not in 10 s: " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the app has logged that its connection closed. */
    static void awaitClosed(String tag) throws InterruptedException {
        await("closed", () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("连接关闭")));
    }

    /** The next three texts come at least 1.5 s apart: one sender every 2 s, not two. */
    static void assertOneSenderEveryTwoSeconds(BlockingQueue<String> texts) throws InterruptedException {
        next(texts);
        long last = System.nanoTime();
        for (int i = 0; i < 2; i++) {
            next(texts);
            long gap = (System.nanoTime() - last) / 1_000_000;
            if (gap < 1500) {
                throw new AssertionError("two texts " + gap + " ms apart");
            }
            last = System.nanoTime();
        }
    }

    static class Server extends WebSocketServer {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        Server(int port) throws InterruptedException {
            super(new InetSocketAddress("127.0.0.1", port));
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
