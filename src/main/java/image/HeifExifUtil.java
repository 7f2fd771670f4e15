/*
 * Reads the EXIF orientation tag from an image stream through AndroidX ExifInterface. It returns 0
 * when the stream is null or reading fails, and 1 when the tag is absent, so a failed read can be
 * told apart from a missing tag.
 */
package image;

import java.io.IOException;
import java.io.InputStream;

import androidx.exifinterface.media.ExifInterface;
import logging.Logger2;

public final class HeifExifUtil {
    public static final HeifExifUtil INSTANCE = new HeifExifUtil();

    private HeifExifUtil() {}

    public static final int readHeifOrientation(InputStream inputStream) {
        if (inputStream == null) {
            Logger2.log("HeifExifUtil", "Trying to read Heif Exif from null inputStream -> ignoring");
            return 0;
        }
        try {
            return new ExifInterface(inputStream).getAttributeInt("Orientation", 1);
        } catch (IOException e) {
            Logger2.logException("HeifExifUtil", "Failed reading Heif Exif orientation -> ignoring", e);
            return 0;
        }
    }
}
