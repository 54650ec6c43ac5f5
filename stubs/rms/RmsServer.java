/*
 * Stand-in for the RMS server, the server that commands the robots (not rebuilt here). It is a
 * plain WebSocket server that prints every message a robot sends it and sends {"op":"ping"} to
 * every connected robot now and then. The launcher starts it on 127.0.0.1:3232 by default.
 */
package rms;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class RmsServer extends WebSocketServer {

    private final Timer pingTimer = new Timer("rms-ping", true);
    private final long pingMillis;

    public RmsServer(String host, int port, long pingMillis) {
        super(new InetSocketAddress(host, port));
        this.pingMillis = pingMillis;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("RMS: listening on " + getAddress());
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcast("{\"op\":\"ping\"}");
            }
        }, pingMillis, pingMillis);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("RMS: robot connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("RMS: robot disconnected");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("RMS <- " + message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("RMS: " + ex);
    }

    public void shutdown() throws InterruptedException {
        pingTimer.cancel();
        stop(1000);
    }
}
