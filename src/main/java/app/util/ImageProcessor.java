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

    public ImageProcessor(Context context2) {
        this.context = context2;
    }

    /**
     * This maps the EXIF orientation tag to clockwise degrees. Other tag values and unreadable
     * files give 0.
     */
    public static int getExifRotation(String str) {
        try {
            int attributeInt = new ExifInterface(str).getAttributeInt("Orientation", 1);
            if (attributeInt == 3) {
                return 180;
            }
            if (attributeInt == 6) {
                return 90;
            }
            return attributeInt == 8 ? 270 : 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int i, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(i);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Lowers the JPEG quality in steps of 10 until the output is at most 100 KB or quality 0 is reached.
    public byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        // Size is compared in whole KB, so any output under 101 KB (103,424 bytes) ends the loop.
        while (byteArrayOutputStream.toByteArray().length / 1024 > 100 && i >= 0) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, byteArrayOutputStream);
            i -= 10;
        }
        return byteArrayOutputStream.toByteArray();
    }

    public Bitmap decodeSampledBitmap(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        int i = options.outWidth;
        int i2 = options.outHeight;
        // Example: a 4000x3000 image gives 3000/1080 = 2, so it decodes at 2000x1500. A shorter
        // side under 1080 gives a sample size of 1. Zero bounds mean the file could not be read.
        int iMin = Math.min(1080, Math.min(i, i2));
        if (iMin == 0) {
            return null;
        }
        int i3 = i2 / iMin;
        int i4 = i / iMin;
        if (i3 > i4) {
            i3 = i4;
        }
        options.inSampleSize = i3;
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        try {
            Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(str, options);
            try {
                int exifRotation = getExifRotation(str);
                if (exifRotation != 0) {
                    return rotateBitmap(exifRotation, bitmapDecodeFile);
                }
                return bitmapDecodeFile;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmapDecodeFile;
            }
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public void saveBitmap(String str, Bitmap bitmap) {
        // Nothing is written, and nothing is reported, unless external storage is mounted.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            writeBytes(str, compressToJpeg(bitmap));
        }
    }

    /**
     * Errors are printed and dropped, so the caller cannot tell that a write failed.
     */
    public void writeBytes(String str, byte[] bArr) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(str)) {
            fileOutputStream.write(bArr);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
