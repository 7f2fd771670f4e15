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

    /**
     * A parsed call: path, form parameters, the files of a multipart form by field name and the
     * signed-in user, if the uid/token pair is valid.
     */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final Store.User user;

        Request(String path, Map<String, String> params, Map<String, byte[]> files, Store.User user) {
            this.path = path;
            this.params = params;
            this.files = files;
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
    /** Files of the image host by path (e.g. gift animations). */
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
        ImagesApi.register();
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
            s.createContext(ImagesApi.PREFIX, ImagesApi::serve);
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
        Map<String, byte[]> files = new HashMap<>();
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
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
                out = handler.handle(new Request(path, params, files, user));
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

    /** Text parts of a multipart form go into params, parts with a filename into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        // ISO-8859-1 keeps one char per byte, so the parts' bytes come back unchanged
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int head = text.indexOf("\r\n\r\n", at);
            int next = head < 0 ? -1 : text.indexOf(delimiter, head);
            if (next < 0) {
                return;
            }
            String headers = text.substring(at + delimiter.length(), head);
            byte[] content = text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name");
            if (headerValue(headers, "filename") != null) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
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
