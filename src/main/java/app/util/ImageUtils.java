/*
 * Saves pictures and registers them with the gallery. saveBitmap() writes a bitmap as PNG into the
 * directory from getPictureDir(): a moko folder under DCIM, with the external storage root as
 * fallback. insertImageToGallery() adds a path to MediaStore's external images table, with a MIME
 * type built from getFileExtension().
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import logging.Logger2;

public abstract class ImageUtils {

  public static void insertImageToGallery(Context context, String path) {
    // A null context or empty path does nothing. For example, "a/b.JPG" becomes image/jpeg and
    // "a/b.png" becomes image/png; a path with no extension also becomes image/jpeg.
    if (!TextUtils.isEmpty(path) && context != null) {
      ContentValues contentValues = new ContentValues(2);
      String fileExtension = getFileExtension(path);
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("image/");
      fileExtension = fileExtension.toLowerCase(Locale.ROOT);
      if (TextUtils.isEmpty(fileExtension) || "jpg".equals(fileExtension)) {
        fileExtension = "jpeg";
      }
      stringBuilder.append(fileExtension);
      contentValues.put("mime_type", stringBuilder.toString());
      contentValues.put("_data", path);
      context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }
  }

  public static File getPictureDir() {
    File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    if (dcimDir == null) {
      return Environment.getExternalStorageDirectory();
    }
    File file = new File(dcimDir, "moko");
    // A plain file named moko is deleted so that the directory can be created in its place.
    if (!file.isDirectory()) {
      if (file.isFile()) {
        file.delete();
      }
      if (!file.mkdirs()) {
        return Environment.getExternalStorageDirectory();
      }
    }
    return file;
  }

  public static String getFileExtension(String path) {
    int lastIndexOf;
    // 46 is '.'. The dot is searched over the whole path, directory part included; a path with no
    // dot, or one ending in a dot, gives an empty string.
    if (path == null || path.length() <= 0 || (lastIndexOf = path.lastIndexOf(46)) <= -1 || lastIndexOf >= path.length() - 1) {
      return "";
    }
    return path.substring(lastIndexOf + 1);
  }

  public static String saveBitmap(String fileName, Bitmap bitmap) throws IOException {
    File file = new File(getPictureDir().getAbsolutePath(), fileName);
    Logger2.getInstance().d("filePath:" + file.getAbsolutePath());
    if (!file.exists()) {
      file.getParentFile().mkdirs();
      file.createNewFile();
    }
    FileOutputStream fileOutputStream = new FileOutputStream(file);
    try {
      // Always PNG, whatever extension fileName has. An existing file is truncated and
      // overwritten, and the stream is closed even if compress throws.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
      fileOutputStream.flush();
    } finally {
      fileOutputStream.close();
    }
    return file.getAbsolutePath();
  }
}
