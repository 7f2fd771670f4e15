/*
 * Sends one file plus optional text fields as a multipart/form-data POST on the background
 * executor, then reads the answer. upload snapshots the current callback and builds the request.
 * It writes one part per field, then the file's header and bytes in 8 KB chunks, then the closing
 * boundary, and finally reads the status and body. The callback hears progress after each chunk,
 * then onStatus, then onResponse, all on the background thread. On an IOException it gets
 * onStatus(-1) and then onResponse(-1, null).
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import executor.ExecutorProvider;
import logging.Logger2;

/**
 * Posts one file with form fields as multipart/form-data on a background thread, reporting the
 * bytes written, the HTTP status and the response body to the callback set last.
 */
public final class ImageUploader {

    public interface UploadCallback {
        /** Bytes of the file written so far. */
        void onBytesWritten(int bytes);

        /** The HTTP status and body; -1 and null when the request failed. */
        void onResponse(int code, String body);

        /** The HTTP status once the server answered, or -1 when the request failed. */
        void onStatus(int status);
    }

    private static final ImageUploader INSTANCE = new ImageUploader();
    private static final int CHUNK = 8 * 1024;

    /**
     * Volatile so a callback set on one thread is seen by an upload started on another.
     */
    private volatile UploadCallback callback;

    private ImageUploader() {
    }

    public static ImageUploader getInstance() {
        return INSTANCE;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void upload(final byte[] data, final String fileName, final String fieldName, final String url,
                       final Map<String, String> params, final String contentType, final int timeoutMillis) {
        // Read once here, so calling setCallback during an upload leaves that upload reporting to
        // the callback it started with.
        final UploadCallback cb = callback;
        ExecutorProvider.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                HttpURLConnection connection = null;
                try {
                    // The same boundary goes in the Content-Type header and between every part, so
                    // the server can split the body.
                    String boundary = "----upload" + System.currentTimeMillis();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeoutMillis);
                    connection.setReadTimeout(timeoutMillis);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    if (params != null) {
                        for (Map.Entry<String, String> field : params.entrySet()) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n")
                                    .getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                            + "\"; filename=\"" + fileName + "\"\r\nContent-Type: " + contentType + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // Progress is cumulative: 20000 bytes give three writes of 8192, 8192 and
                    // 3616, reported as 8192, 16384 and 20000. Empty data writes no chunk and
                    // reports no progress.
                    for (int offset = 0; offset < data.length; offset += CHUNK) {
                        int length = Math.min(CHUNK, data.length - offset);
                        out.write(data, offset, length);
                        if (cb != null) {
                            cb.onBytesWritten(offset + length);
                        }
                    }
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    out.close();
                    // Closing the output first ends the body; getResponseCode then waits for the
                    // server's answer, within the read timeout.
                    code = connection.getResponseCode();
                    if (cb != null) {
                        cb.onStatus(code);
                    }
                    // Statuses of 400 and above carry their body on the error stream, which can be
                    // null, so body stays null then.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? null : readAll(in);
                    connection.disconnect();
                } catch (IOException e) {
                    Logger2.getInstance().logException(e);
                    code = -1;
                    body = null;
                    if (cb != null) {
                        cb.onStatus(-1);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs after finally on both the success and the IOException path, so onResponse
                // comes after onStatus.
                if (cb != null) {
                    cb.onResponse(code, body);
                }
            }
        });
    }

    /**
     * Drains the stream, closes it and decodes all of it as UTF-8.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
