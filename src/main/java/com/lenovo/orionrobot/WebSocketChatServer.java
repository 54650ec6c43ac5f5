/*
 * A WebSocket server that relays each text message it receives to every open client it tracks, the
 * sender included, with a fixed label in front. Connections are added on open and removed on close
 * in a synchronized set.
 */
package com.lenovo.orionrobot;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebSocketChatServer extends WebSocketServer {

    // 存储所有连接的客户端，线程安全集合
    private final Set<WebSocket> connections = Collections.synchronizedSet(new HashSet<>());

    public WebSocketChatServer(String host, int port) {
        // This only binds the address; the server starts listening once start() is called.
        super(new InetSocketAddress(host, port));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        connections.add(conn);
        System.out.println("新设备接入：" + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        connections.remove(conn);
        System.out.println("连接关闭：" + reason);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // 广播消息：转发给所有已连接的设备
        connections.forEach(client -> {
                    // forEach on a synchronized set holds its lock for the whole loop, so opens
                    // and closes wait until the broadcast ends, and closing sockets are skipped.
                    // For example, if A and B are open and A sends "hi", both A and B receive the
                    // label followed by "hi".
                    if (client.isOpen()) {
                        client.send("服务器转发：" + message);
                    }
                }
        );
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
