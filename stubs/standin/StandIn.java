package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the servers the app talks to, run inside the app's own JVM: the ride service's API
 * (api.rideservice.example, RideApi), Google's web APIs (maps.googleapis.com, GoogleApi), PubNub
 * with the drivers' devices (pubsub-N.pubnub.com, PubNub) and the card gateway
 * (api.braintreegateway.com, CardGateway). start() listens on 127.0.0.1:443 (https, with the key in
 * -Djavax.net.ssl.trustStore), 127.0.0.1:80 (http) and 127.0.0.1:3128, a CONNECT tunnel to the https
 * server that the JVM's https connections take (-Dhttps.proxyHost/Port), so PubNub's host names, which
 * change at random, reach it too; -Djdk.net.hosts.file=stubs/hosts maps the other names here. All state is in memory; every thread is a daemon.
 */
public final class StandIn {

    /** Guards all state of the stand-ins. */
    static final Object LOCK = new Object();
    private static boolean sStarted;

    private StandIn() {
    }

    /** Starts the servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            });
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 64);
            ServerSocket tunnel = new ServerSocket(3128, 64, loopback);
            // the servers' dispatcher threads take their daemon flag from the thread that starts them
            pool.submit(() -> {
                for (HttpServer server : new HttpServer[] {https, http}) {
                    server.createContext("/", StandIn::serve);
                    server.setExecutor(pool);
                    server.start();
                }
                return null;
            }).get();
            pool.submit(() -> {
                while (true) {
                    Socket client = tunnel.accept();
                    pool.execute(() -> connect(client, pool));
                }
            });
            PubNub.startDevices(pool);
            sStarted = true;
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in servers could not start", e);
        }
    }

    /** Joins a CONNECT to port 443 of any host to the https server; any other target is refused. */
    private static void connect(Socket client, ExecutorService pool) {
        try {
            StringBuilder head = new StringBuilder();
            InputStream in = client.getInputStream();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    throw new IOException("Tunnel request ended early");
                }
                head.append((char) c);
            }
            if (!head.toString().matches("(?s)CONNECT [\\w.-]+:443 .*")) {
                client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(ISO_8859_1));
                client.close();
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), 443);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
            pool.execute(() -> pipe(server, client));
            pipe(client, server);
        } catch (IOException e) {
            close(client, client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // either side closed
        }
        close(from, to);
    }

    private static void close(Socket a, Socket b) {
        try {
            a.close();
            b.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange);
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Object out;
        try {
            if (host.equals("api.rideservice.example")) {
                out = RideApi.handle(req);
            } else if (host.equals("maps.googleapis.com")) {
                out = GoogleApi.handle(req);
            } else if (host.endsWith(".pubnub.com")) {
                out = PubNub.handle(req);
            } else if (host.equals("api.braintreegateway.com")) {
                out = CardGateway.handle(req);
            } else {
                throw new Fail(404, "No such host: " + host);
            }
        } catch (Fail fail) {
            req.status = fail.status;
            out = fail.body;
        } catch (Exception e) {
            e.printStackTrace();
            req.status = 500;
            out = error(500, e.toString());
        }
        byte[] bytes;
        String type = "application/json; charset=UTF-8";
        if (out == null) {
            exchange.sendResponseHeaders(req.status == 200 ? 204 : req.status, -1);
            exchange.close();
            return;
        } else if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "image/" + req.path.substring(req.path.lastIndexOf('.') + 1);
        } else {
            bytes = out.toString().getBytes(UTF_8);
            if (out instanceof String) {
                type = "text/plain; charset=UTF-8";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(req.status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The error body of the ride service's API: ErrorParser shows its "message". */
    static JSONObject error(int status, String message) {
        try {
            String name = status == 401 ? "Unauthorized" : status == 403 ? "Forbidden"
                    : status == 404 ? "Not Found" : "Internal Server Error";
            return new JSONObject().put("name", name).put("message", message).put("code", 0)
                    .put("status", status);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A data file of the stand-ins, relative to the project folder. */
    static Object readJson(String name) throws Exception {
        return new JSONTokener(new String(readFile(name), UTF_8)).nextValue();
    }

    static byte[] readFile(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs", name));
    }

    /** Now in the wire format of dates ("yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC). */
    static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String decode(String text) {
        return URLDecoder.decode(text, UTF_8);
    }

    /** A request: its query and form params in one map. */
    static final class Req {
        final String method;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        int status = 200;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            addParams(exchange.getRequestURI().getRawQuery());
            if (String.valueOf(headers.getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                addParams(new String(body, ISO_8859_1));
            }
        }

        private void addParams(String encoded) {
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        /** The param's value, "" when absent. */
        String p(String key) {
            return params.getOrDefault(key, "");
        }
    }

    /** Ends a request with an error status and body. */
    static final class Fail extends RuntimeException {
        final int status;
        final Object body;

        Fail(int status, String message) {
            this(status, error(status, message));
        }

        Fail(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
