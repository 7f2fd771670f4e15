/*
 * Stand-in for the app's backend API server (and its image and upload hosts). An HTTPS server on
 * the JDK's com.sun.net.httpserver at 127.0.0.1:443; the hosts file beside this folder maps the
 * app's host names here and truststore.p12 holds the certificate the JVM must trust
 * (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore). Replies are computed from the request and
 * the in-memory Store, in the result/msg/data shape the app's response beans parse.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** One path's work: read the request, consult the store, return the reply object. */
    public interface Handler {
        JSONObject handle(Request request);
    }

    /** A parsed call: path, form parameters and the signed-in user, if the uid/token pair is valid. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final Store.User user;

        Request(String path, Map<String, String> params, Store.User user) {
            this.path = path;
            this.params = params;
            this.user = user;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public int getInt(String name, int defaultValue) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static final int PORT = 443;
    private static final String RUNNING = "backend.standin.running";
    private static final String PASSWORD = "changeit";

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static final Store STORE = new Store();

    static {
        StartApi.register();
        MainApi.register();
        ReferrerApi.register();
        CallApi.register();
        SignUpApi.register();
        PostsApi.register();
        PayApi.register();
        GamesApi.register();
        LiveApi.register();
        MeApi.register();
        MissionApi.register();
    }

    private BackendServer() {
    }

    /** Adds the handler of one path; each Api class calls this for its paths. */
    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    public static Store store() {
        return STORE;
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", BackendServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            // Robolectric loads this class once per sandbox: a server that another sandbox of this JVM
            // started already answers on the port
            if (Boolean.getBoolean(RUNNING)) {
                return;
            }
            throw new IllegalStateException("backend stand-in could not start on port " + PORT, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(RUNNING);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** server.p12 sits beside the hosts file the JVM was started with (or in stubs/server). */
    private static File keyStoreFile() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            File f = new File(new File(hosts).getAbsoluteFile().getParentFile(), "server.p12");
            if (f.exists()) {
                return f;
            }
        }
        return new File("stubs/server/server.p12");
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Handler handler = ROUTES.get(path);
        int status;
        String reply;
        if (handler == null) {
            status = 404;
            reply = "{\"result\":0,\"msg\":\"no such path: " + path + "\"}";
        } else {
            Store.User user = STORE.userForSession(params.get("uid"), params.get("token"));
            JSONObject out;
            try {
                out = handler.handle(new Request(path, params, user));
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = error(-500, "server error: " + e);
            }
            status = 200;
            reply = out.toJSONString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A success reply carrying data (which may be null). */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("result", 1);
        o.put("msg", "success");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    /** An error reply: a result other than 1 and its text. */
    public static JSONObject error(int result, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("result", result);
        o.put("msg", msg);
        return o;
    }
}
