// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGAParser): reads an .svga file from a URL,
// the assets or a stream on a worker thread and reports the animation on the main thread. Only the
// movie header is read (view box, frame rate, frame count) from either format: a zip holding
// movie.spec (JSON) or movie.binary, or a zlib-deflated movie (protobuf). Unreadable data is an error.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.opensource.svgaplayer.utils.SVGARect;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface PlayCallback {
        void onPlay(List<File> file);
    }

    /** Holder of the shared parser, as Kotlin's companion object exposes it to Java. */
    public static final class CompanionHolder {
        private final SVGAParser shared = new SVGAParser(null);

        public SVGAParser shareParser() {
            return shared;
        }
    }

    public static final CompanionHolder Companion = new CompanionHolder();

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int frameWidth;
    private int frameHeight;

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The size frames are decoded at (0 keeps the file's own). */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * playCallback is never called in this stub, while SVGAPlayer hands it the animation's audio
     * files. Nothing is cached here either, so each call downloads and parses the file again.
     */
    public void decodeFromURL(final URL url, final ParseCompletion callback, PlayCallback playCallback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = url.openStream();
                    try {
                        deliver(parse(readAll(in)), callback);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    deliver(null, callback);
                }
            }
        });
    }

    public void parse(URL url, ParseCompletion callback) {
        decodeFromURL(url, callback, null);
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback, PlayCallback playCallback) {
        if (context == null) {
            deliver(null, callback);
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = context.getAssets().open(name);
                    try {
                        deliver(parse(readAll(in)), callback);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    deliver(null, callback);
                }
            }
        });
    }

    /**
     * cacheKey, alias and playCallback are ignored because this stub keeps no cache, unlike
     * SVGAPlayer, which stores the parsed movie under cacheKey.
     */
    public void decodeFromInputStream(final InputStream inputStream, String cacheKey, final ParseCompletion callback,
                                      final boolean closeInputStream, PlayCallback playCallback, String alias) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(parse(readAll(inputStream)), callback);
                } catch (Exception e) {
                    deliver(null, callback);
                } finally {
                    if (closeInputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                            // Already read or failed; nothing left to release.
                        }
                    }
                }
            }
        });
    }

    private void deliver(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    callback.onComplete(entity);
                } else {
                    callback.onError();
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    SVGAVideoEntity parse(byte[] data) throws Exception {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().endsWith("movie.binary")) {
                    return fromProto(readAll(zip));
                }
                if (entry.getName().endsWith("movie.spec")) {
                    return fromSpec(new JSONObject(new String(readAll(zip), "UTF-8")));
                }
            }
            throw new IOException("no movie in svga zip");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated svga data");
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return fromProto(out.toByteArray());
    }

    private SVGAVideoEntity fromSpec(JSONObject spec) {
        JSONObject movie = spec.optJSONObject("movie");
        JSONObject viewBox = movie == null ? null : movie.optJSONObject("viewBox");
        double w = viewBox == null ? 0 : viewBox.optDouble("width", 0);
        double h = viewBox == null ? 0 : viewBox.optDouble("height", 0);
        return entity(w, h, movie == null ? 20 : movie.optInt("fps", 20), movie == null ? 0 : movie.optInt("frames", 0));
    }

    /** Reads MovieEntity.params (field 2): viewBoxWidth (1, float), viewBoxHeight (2, float), fps (3), frames (4). */
    private SVGAVideoEntity fromProto(byte[] movie) throws IOException {
        ProtoReader top = new ProtoReader(movie, 0, movie.length);
        while (top.hasMore()) {
            int key = (int) top.varint();
            if (key >>> 3 == 2 && (key & 7) == 2) {
                int len = (int) top.varint();
                ProtoReader params = new ProtoReader(movie, top.pos, top.pos + len);
                double w = 0, h = 0;
                int fps = 20, frames = 0;
                while (params.hasMore()) {
                    int k = (int) params.varint();
                    int field = k >>> 3;
                    if (field == 1 && (k & 7) == 5) {
                        w = params.float32();
                    } else if (field == 2 && (k & 7) == 5) {
                        h = params.float32();
                    } else if (field == 3 && (k & 7) == 0) {
                        fps = (int) params.varint();
                    } else if (field == 4 && (k & 7) == 0) {
                        frames = (int) params.varint();
                    } else {
                        params.skip(k & 7);
                    }
                }
                return entity(w, h, fps, frames);
            }
            top.skip(key & 7);
        }
        throw new IOException("no movie params in svga data");
    }

    private SVGAVideoEntity entity(double w, double h, int fps, int frames) {
        // A set frame size here replaces the reported video size. SVGAPlayer instead keeps the
        // view box size and uses the frame size only to downsample decoded images.
        if (frameWidth > 0 && frameHeight > 0) {
            w = frameWidth;
            h = frameHeight;
        }
        return new SVGAVideoEntity(new SVGARect(w, h), fps, frames);
    }

    /** Minimal protobuf wire-format reader. */
    private static final class ProtoReader {
        final byte[] buf;
        int pos;
        final int end;

        ProtoReader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean hasMore() {
            return pos < end;
        }

        long varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = buf[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("bad varint");
        }

        float float32() {
            int bits = (buf[pos] & 0xff) | (buf[pos + 1] & 0xff) << 8 | (buf[pos + 2] & 0xff) << 16 | (buf[pos + 3] & 0xff) << 24;
            pos += 4;
            return Float.intBitsToFloat(bits);
        }

        void skip(int wireType) throws IOException {
            switch (wireType) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2: pos += (int) varint(); break;
                case 5: pos += 4; break;
                default: throw new IOException("bad wire type " + wireType);
            }
        }
    }
}
