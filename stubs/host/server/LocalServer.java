// Local server: stands in for the hosts that the app names and that can't be had here. The app's
// HTTP client sends every request to it when the system property gotube.server is set, and keeps
// the original host in the Host header, by which this server routes. Answers come from the data
// files in stubs/data, computed from each request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
    /** One host's answers. */
    public interface Host {
        void handle(Exchange exchange) throws IOException;
    }

    /** A request and its answer. */
    public static class Exchange {
        public final HttpExchange http;
        public final String path;
        public final Map<String, String> form = new HashMap<>();

        Exchange(HttpExchange http) throws IOException {
            this.http = http;
            this.path = http.getRequestURI().getPath();
            String query = http.getRequestURI().getRawQuery();
            byte[] body = readAll(http.getRequestBody());
            decode(query, form);
            String type = http.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        public void send(int status, String type, byte[] body) throws IOException {
            http.getResponseHeaders().set("Content-Type", type);
            http.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(body);
            }
        }

        public void json(String body) throws IOException {
            send(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final File DATA = new File(System.getProperty("local.server.data", "stubs/data"));

    private static LocalServer running;
    private final HttpServer http;
    private final Map<String, Host> hosts = new HashMap<>();

    private LocalServer(int port) throws IOException {
        hosts.put("api.feeds.example", new FeedHost());
        hosts.put("api-mobi.soundcloud.com", new SoundCloudHost());
        hosts.put("api.soundcloud.com", new SoundCloudHost());
        hosts.put(SoundCloudHost.MEDIA_HOST, new SoundCloudHost());
        hosts.put("api.tokenhost.example", new TokenHost());
        hosts.put("api.feedback.example", new FeedbackHost());
        hosts.put("api.updatehost.example", new UpdateHost());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                Host handler = hosts.get(host == null ? "" : host.replaceFirst(":\\d+$", ""));
                if (handler == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    handler.handle(new Exchange(exchange));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** Starts the server, unless it runs, on the port of the app's setting gotube.server. */
    public static synchronized void start() throws IOException {
        if (running == null) {
            try {
                running = new LocalServer(URI.create(System.getProperty("gotube.server")).getPort());
            } catch (BindException e) {
                // another Robolectric sandbox of this process already serves the port
            }
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void decode(String pairs, Map<String, String> into) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
