// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes an output file for the trimmer and transcoder: without a codec the streams are copied as they are. */
final class MediaFiles {
    static final int ERROR_IO = -3;

    private MediaFiles() {
    }

    static void copy(String src, String dst) throws IOException {
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }

    /** Copies src to dst on a worker thread and reports to listener, as the SDK does for a save. */
    static void saveAsync(String name, String src, String dst, PLVideoSaveListener listener) {
        new Thread(() -> {
            try {
                copy(src, dst);
                listener.onProgressUpdate(1f);
                listener.onSaveVideoSuccess(dst);
            } catch (IOException e) {
                listener.onSaveVideoFailed(ERROR_IO);
            }
        }, name).start();
    }
}
