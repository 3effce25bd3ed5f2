// Stand-in for the maker's API server: the local HTTP server the app talks to, standalone or in-process.
package in.live.radiofm.server;

import in.live.radiofm.server.Catalog.Station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, on 127.0.0.1:
 * <ul>
 *   <li>POST /api/&lt;name&gt; - the JSON endpoints of {@link Api} (raw JSON body in, JSON out, always 200);</li>
 *   <li>GET /stream/&lt;id&gt; - endless 16-bit PCM WAV, with ICY metadata on "Icy-MetaData: 1" (redirected
 *   to a plain socket: this HTTP server writes header names capitalised, "Icy-metaint", and a JDK
 *   client's header map, which ExoPlayer reads for "icy-metaint", is case-sensitive);</li>
 *   <li>GET /pls/&lt;id&gt;.pls - a playlist naming /stream/&lt;id&gt;;</li>
 *   <li>GET /img/{station,flag,state,genre}/&lt;id&gt;.png - small generated images.</li>
 * </ul>
 * Links in replies are built from the request's Host header (or the system property
 * radiofm.baseUrl), so they point back at this server.
 */
public final class ApiServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 8765;
    private static final Pattern STREAM = Pattern.compile("/stream/([\\w-]+)");
    private static final Pattern PLS = Pattern.compile("/pls/([\\w-]+)\\.pls");
    private static final Pattern IMAGE = Pattern.compile("/img/(station|flag|state|genre)/([\\w-]+)\\.png");

    private final HttpServer http;
    private final ExecutorService threads;
    private final Catalog data;
    private final Api api;
    private final Media media = new Media();
    private final ServerSocket streams;
    private volatile boolean running = true;

    private ApiServer(int port) throws IOException {
        data = Catalog.load();
        api = new Api(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        threads = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "radiofm-api");
            t.setDaemon(true); // streams never end by themselves; they must not keep a test JVM alive
            return t;
        });
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        http.start();
        streams = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        threads.execute(this::acceptStreams);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Radio API stand-in on " + server.baseUrl() + " (" + server.data.stations.size()
                + " stations); endpoints: /api/" + String.join(", /api/", Api.ENDPOINTS));
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port); stop it with {@link #stop()}. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Logged station plays, for tests. */
    public List<Map<String, Object>> stationLogs() {
        return api.stationLogs();
    }

    /** Registered devices: device_token to a_id, for tests. */
    public Map<String, String> devices() {
        return api.devices();
    }

    /** Ends open streams and closes the port. */
    public void stop() {
        running = false;
        http.stop(0);
        try {
            streams.close();
        } catch (IOException ignored) {
            // already closed
        }
        threads.shutdownNow();
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String base = baseUrl(ex);
            Matcher m;
            if (path.startsWith("/api/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> reply;
                try {
                    reply = api.reply(path.substring("/api/".length()), Json.parseObject(body), base);
                } catch (RuntimeException e) {
                    reply = Map.of("success", 0, "message", "Server error: " + e);
                }
                if (reply == null) {
                    notFound(ex, path);
                } else {
                    send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else if ((m = STREAM.matcher(path)).matches() && station(m.group(1)) != null) {
                ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + streams.getLocalPort() + path);
                send(ex, HttpURLConnection.HTTP_MOVED_TEMP, "text/plain", new byte[0]);
            } else if ((m = PLS.matcher(path)).matches() && station(m.group(1)) != null) {
                send(ex, HttpURLConnection.HTTP_OK, "audio/x-scpls", Media.pls(station(m.group(1)), base).getBytes(StandardCharsets.UTF_8));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                send(ex, HttpURLConnection.HTTP_OK, "image/png", media.png(m.group(1), m.group(2)));
            } else {
                notFound(ex, path);
            }
        } catch (IOException e) {
            // The client went away mid-reply; nothing to answer.
        }
    }

    /** The stream port: one request per connection, the reply written by hand with lower-case icy-* names. */
    private void acceptStreams() {
        while (running) {
            try {
                Socket socket = streams.accept();
                threads.execute(() -> {
                    try (socket) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        String[] request = in.readLine().split(" ");
                        boolean icy = false;
                        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                            icy |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
                        }
                        Matcher m = STREAM.matcher(request[1]);
                        if (m.matches() && station(m.group(1)) != null) {
                            media.stream(socket.getOutputStream(), icy, station(m.group(1)), () -> running);
                        } else {
                            socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        }
                    } catch (IOException | RuntimeException e) {
                        // the client went away
                    }
                });
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private Station station(String id) {
        return data.stations.get(id);
    }

    private static String baseUrl(HttpExchange ex) {
        String configured = System.getProperty("radiofm.baseUrl");
        if (configured != null && !configured.isBlank()) {
            return configured.replaceAll("/+$", "");
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null && !host.isBlank() ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    private static void notFound(HttpExchange ex, String path) throws IOException {
        String reply = Json.write(Map.of("success", 0, "message", "Not found: " + path));
        send(ex, HttpURLConnection.HTTP_NOT_FOUND, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
