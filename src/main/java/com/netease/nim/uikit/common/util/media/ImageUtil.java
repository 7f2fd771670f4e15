package com.netease.nim.uikit.common.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image file helpers for sending pictures: scale a picked or captured image to a sendable size
 * (stored under the MD5 of its bytes, so the same picture is stored once), make its thumbnail,
 * and tint icons.
 */
public class ImageUtil {
    /** Longest side of a scaled image. */
    private static final int MAX_SIDE = 1280;
    /** Longest side of a thumbnail. */
    private static final int THUMB_SIDE = 270;
    private static final int QUALITY = 80;

    /**
     * Scales imageFile down to MAX_SIDE (upright, by its EXIF orientation) and writes it as JPEG
     * (PNG when mimeType is image/png) to the image folder, named by the MD5 of the result. Null when the file is not an image or
     * cannot be written.
     */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        Bitmap bitmap = decodeScaled(imageFile, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotate(bitmap, readRotation(imageFile.getPath()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress("image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                QUALITY, out);
        bitmap.recycle();
        byte[] bytes = out.toByteArray();
        String extension = "image/png".equals(mimeType) ? ".png" : ".jpg";
        File target = new File(StorageUtil.getWritePath(md5(bytes) + extension, StorageType.TYPE_IMAGE));
        return write(bytes, target) ? target : null;
    }

    /** Writes a thumbnail of imageFile, with the same name, to the thumbnail folder. */
    public static File makeThumbnail(Context context, File imageFile) {
        Bitmap bitmap = decodeScaled(imageFile, THUMB_SIDE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        File thumb = new File(StorageUtil.getWritePath(imageFile.getName(), StorageType.TYPE_THUMB_IMAGE));
        return write(out.toByteArray(), thumb) ? thumb : null;
    }

    /** Tints the image of view with color. */
    public static void changeImageViewColor(ImageView view, int color) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            view.setImageDrawable(drawable);
        } else {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Decodes file with the smallest power-of-two sampling that keeps its longest side >= maxSide, then scales it to maxSide. */
    static Bitmap decodeScaled(File file, int maxSide) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        while (longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static boolean write(byte[] bytes, File target) {
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }
}
