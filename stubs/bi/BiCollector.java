/*
 * Stand-in for the BI collector on the robot (the service that BiSocketClient reports to on the
 * loopback address, port 9191; not rebuilt here). It accepts connections, hands each JSON line it
 * receives to its sink (main prints them) and sends nothing back: the client takes end of stream
 * as a lost connection. close() stops it and drops its connections.
 */
package bi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BiCollector extends Thread {

    public static final int PORT = 9191;

    private final ServerSocket server = new ServerSocket();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final Consumer<String> sink;

    public BiCollector(Consumer<String> sink) throws IOException {
        super("bi-collector");
        this.sink = sink;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
    }

    public static void main(String[] arguments) throws IOException {
        System.out.println("BI: listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + PORT);
        new BiCollector(line -> System.out.println("BI <- " + line)).run();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket connection = server.accept();
                connections.add(connection);
                new Thread(() -> read(connection), "bi-collector-reader").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket connection) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                sink.accept(line);
            }
        } catch (IOException e) {
            // the connection was dropped
        }
    }

    public void close() throws IOException {
        server.close();
        for (Socket connection : connections) {
            connection.close();
        }
    }
}
