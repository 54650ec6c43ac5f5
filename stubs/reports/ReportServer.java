/*
 * Stand-in for the monitoring SDK's report server (outside: crash, ANR, API-log and performance
 * uploads, and the app-version call) and its analytics collector. A plain HTTP server on
 * 127.0.0.1: it prints each request (method, path, and the multipart part and file names, or the
 * form or body), keeps it, and answers 200; on the collector's path with {"code":<collector code>},
 * 200 unless a run sets another.
 * The SDK's URLs are fixed domains, so a run points the JVM's http.proxyHost/http.proxyPort here;
 * the proxied request names the full URL, whose path is what counts.
 */
package reports;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {
    private static final Pattern BOUNDARY = Pattern.compile("multipart/.*boundary=\"?([^\";]+)");
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    /** The analytics collector's path (AnalyticsConfig.getReportUrl). */
    public static final String COLLECTOR_PATH = "/post/json/last/zip";

    /** One part of a multipart request; fileName is null for a plain field. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String body;

        Part(String name, String fileName, String body) {
            this.name = name;
            this.fileName = fileName;
            this.body = body;
        }

        @Override
        public String toString() {
            return fileName == null ? name : name + "=" + fileName;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        /** The body as text; for a multipart request, its parts are in parts. */
        public final String body;
        public final List<Part> parts;

        Request(String method, String path, String body, List<Part> parts) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.parts = parts;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + (parts.isEmpty() ? body : parts);
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile int collectorCode = 200;

    /** Port 0 takes a free port. */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
        System.out.println("Report server: listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public List<Request> getRequests() {
        return requests;
    }

    /** The code the collector answers from now on; 200 takes the batch. */
    public void setCollectorCode(int code) {
        collectorCode = code;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                new String(body.getBytes(ISO_8859_1), UTF_8),
                parts(exchange.getRequestHeaders().getFirst("Content-Type"), body));
        requests.add(request);
        System.out.println("Report server <- " + request);
        if (COLLECTOR_PATH.equals(request.path)) {
            byte[] answer = ("{\"code\":" + collectorCode + "}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } else {
            exchange.sendResponseHeaders(200, -1);
        }
        exchange.close();
    }

    private static List<Part> parts(String contentType, String body) {
        List<Part> parts = new ArrayList<>();
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        for (String chunk : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            Matcher disposition = DISPOSITION.matcher(headersEnd < 0 ? "" : chunk.substring(0, headersEnd));
            if (disposition.find()) {
                // The part's content ends with the CRLF before the next boundary.
                String content = chunk.substring(headersEnd + 4, chunk.length() - 2);
                parts.add(new Part(disposition.group(1), disposition.group(2), new String(content.getBytes(ISO_8859_1), UTF_8)));
            }
        }
        return parts;
    }
}
