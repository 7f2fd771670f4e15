/*
 * Loads photos at a reduced size and corrects their rotation from EXIF, then saves them as JPEGs.
 * decodeSampledBitmap subsamples from the image bounds and rotates the result, and saveBitmap
 * compresses toward a size limit through compressToJpeg before writeBytes writes the file.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessor {
    private Context context;

    public ImageProcessor(Context context) {
        this.context = context;
    }

    /**
     * Converts EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees. Any other value, or a read
     * error, gives 0.
     */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", 1);
            if (orientation == 3) {
                return 180;
            }
            if (orientation == 6) {
                return 90;
            }
            return orientation == 8 ? 270 : 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new rotated bitmap with filtering. The input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Lowers the JPEG quality in steps of 10 until the output is at most 100 KB or quality 0 is reached.
    public byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        // Integer division means the loop stops once the output is below 103,424 bytes (101 KB).
        while (byteArrayOutputStream.toByteArray().length / 1024 > 100 && quality >= 0) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            quality -= 10;
        }
        return byteArrayOutputStream.toByteArray();
    }

    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // The target short side is 1080 px, or the image's own short side when that is smaller. A
        // zero short side returns null.
        int shortSide = Math.min(1080, Math.min(width, height));
        if (shortSide == 0) {
            return null;
        }
        // The smaller of the two ratios becomes the sample size. Example: 4000x3000 gives
        // 3000/1080 = 2 and 4000/1080 = 3, so 2 is used, decoding at about 2000x1500.
        int sampleSize = height / shortSide;
        int widthRatio = width / shortSide;
        if (sampleSize > widthRatio) {
            sampleSize = widthRatio;
        }
        options.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        try {
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            try {
                int exifRotation = getExifRotation(path);
                if (exifRotation != 0) {
                    return rotateBitmap(exifRotation, decoded);
                }
                return decoded;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return decoded;
            }
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public void saveBitmap(String path, Bitmap bitmap) {
        // Nothing is written unless external storage reports "mounted".
        if ("mounted".equals(Environment.getExternalStorageState())) {
            writeBytes(path, compressToJpeg(bitmap));
        }
    }

    public void writeBytes(String path, byte[] bytes) {
        // Overwrites any existing file at the path. Errors are printed, not thrown.
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
