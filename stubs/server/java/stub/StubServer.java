package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.BindException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in backend (not the real service): one HTTPS server on 127.0.0.1:443 answering every host
 * in stubs/hosts from an in-memory store seeded by stub/seed.json. Key store from the system
 * properties stub.keystore (PKCS12) and stub.password. Routes: Shop (backend API, Google geocode),
 * Pay (Checkout.com, Paysafe, Stripe, PayPal).
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private StubServer() {
    }

    /** Starts the one server of this JVM (tests call it; later calls, also from other class loaders, do nothing). */
    public static void startShared() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("stub.server.started") != null) return;
            Exception[] failure = {null};
            Thread starter = new Thread(() -> {
                try {
                    start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "stub-start");
            starter.setDaemon(true); // the server's threads inherit it, so the JVM can end after the tests
            starter.start();
            starter.join();
            // a BindException means a stand-in started elsewhere (e.g. as a process) already answers on 443
            if (failure[0] != null && !(failure[0] instanceof BindException)) throw failure[0];
            System.setProperty("stub.server.started", "true");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend listening on https://127.0.0.1:443");
    }

    static void start() throws Exception {
        if (System.getProperty("stub.keystore") == null) throw new IllegalStateException("system property stub.keystore (PKCS12 key store) is not set");
        char[] password = System.getProperty("stub.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        Store store = new Store();
        Shop shop = new Shop(store);
        Pay pay = new Pay(store);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> serve(exchange, shop, pay, store));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void serve(HttpExchange exchange, Shop shop, Pay pay, Store store) {
        Res res;
        try {
            Req req = new Req(exchange);
            synchronized (store) {
                res = pay.handles(req) ? pay.handle(req) : shop.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, String.valueOf(e));
        }
        try {
            byte[] body = res.body == null ? new byte[0] : res.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", res.type);
            res.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** One request: method, host (Host header without port), path segments, query and body. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String[] seg;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final String body;
        final HttpExchange exchange;

        Req(HttpExchange ex) throws Exception {
            exchange = ex;
            method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) parts.add(decode(s));
            seg = parts.toArray(new String[0]);
            parse(ex.getRequestURI().getRawQuery(), query);
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        /** First value of a query parameter; null when absent, empty or the text "null". */
        String q(String name) {
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    String v = e.getValue().get(0);
                    return v == null || v.isEmpty() || v.equals("null") ? null : v;
                }
            }
            return null;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            JsonElement e = body.isBlank() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        Map<String, List<String>> form() {
            Map<String, List<String>> m = new LinkedHashMap<>();
            parse(body, m);
            return m;
        }

        boolean is(String m, int n) {
            return method.equals(m) && seg.length == n;
        }

        static void parse(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** One answer: status, content type, body and extra headers. */
    static final class Res {
        final int status;
        final String body;
        String type = "application/json;charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String body) {
            this.status = status;
            this.body = body;
        }

        static Res json(int status, Object body) {
            return new Res(status, body instanceof String ? (String) body : GSON.toJson(body));
        }

        static Res ok(Object body) {
            return json(200, body);
        }

        static Res error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            return json(status, o);
        }

        Res header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }
}
