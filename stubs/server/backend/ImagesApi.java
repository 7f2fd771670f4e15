/*
 * Backend stand-in for the upload host's /image/index (FileUploader posts one multipart "file"; it
 * is kept in memory under a new key) and the image host's /imgs/<name>: an uploaded file by its
 * key, else the placeholder picture of that name in stubs/server/imgs (the pictures the stand-in
 * names itself: coin, coupon, gifts, game icons and banners, the party guide, the splash ad); also
 * the avatar photo's score.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

final class ImagesApi {

    /** The image host's folder; the URLs the stand-in hands out are HOST + a key or file name. */
    static final String PREFIX = "/imgs/";
    static final String HOST = "https://h5.streamapp.example" + PREFIX;

    /** Uploaded files by key. */
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_KEY = new AtomicInteger(1);

    private ImagesApi() {
    }

    static void register() {
        BackendServer.route("/image/index", ImagesApi::upload);
    }

    /** Keeps the "file" part and answers its key (UploadFileResponse: data), e.g. pic_100001_3. */
    static JSONObject upload(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return error(StartApi.BAD_INPUT, "The file is empty");
        }
        String type = r.get("type").isEmpty() ? "pic" : r.get("type");
        String key = type + "_" + r.user.uid + "_" + NEXT_KEY.getAndIncrement();
        UPLOADS.put(key, file);
        return ok(key);
    }

    /** Serves a file the stand-in makes itself (a gift's animation) under that name. */
    static void keep(String name, byte[] bytes) {
        UPLOADS.put(name, bytes);
    }

    /** A key's URL on the image host; a full URL stays as it is. */
    static String url(String key) {
        return key.startsWith("https://") ? key : HOST + key;
    }

    /**
     * The avatar photo's score, 0 to 100, from its uploaded picture's size: 60 for the smallest
     * picture, 100 from a 1000-pixel short side on; 0 without a photo that decodes.
     */
    static int photoScore(String url) {
        byte[] bytes = url == null || !url.startsWith(HOST) ? null : UPLOADS.get(url.substring(HOST.length()));
        try {
            BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? 0 : Math.min(100, 60 + Math.min(image.getWidth(), image.getHeight()) / 25);
        } catch (IOException e) {
            return 0;
        }
    }

    /** GET /imgs/<name>: the uploaded file or placeholder picture of that name, else 404. */
    static void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PREFIX.length());
        byte[] bytes = UPLOADS.get(name);
        File placeholder = new File(placeholderDir(), name);
        if (bytes == null && !name.contains("/") && placeholder.isFile()) {
            bytes = Files.readAllBytes(placeholder.toPath());
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** imgs beside the hosts file the JVM was started with (or stubs/server/imgs). */
    private static File placeholderDir() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        File dir = hosts == null ? null : new File(new File(hosts).getAbsoluteFile().getParentFile(), "imgs");
        return dir != null && dir.isDirectory() ? dir : new File("stubs/server/imgs");
    }
}
