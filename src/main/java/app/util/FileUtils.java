/*
 * Reads a whole file into one byte array sized from File.length(). When the length exceeds
 * Integer.MAX_VALUE it prints a message and returns null. When the stream ends before the array is
 * full, as when the file shrinks during the read, it throws an IOException naming the file.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class FileUtils {

  public static byte[] readFileBytes(String path) throws IOException {
    File file = new File(path);
    long length = file.length();
    if (length > 2147483647L) {
      System.out.println("file too big...");
      return null;
    }
    FileInputStream fileInputStream = new FileInputStream(file);
    try {
    byte[] bytes = new byte[((int) length)];
    int offset = 0;
    while (offset < bytes.length) {
      // read may return fewer bytes than asked for, so the loop keeps filling from offset until
      // the array is full or the stream ends.
      int read = fileInputStream.read(bytes, offset, bytes.length - offset);
      if (read < 0) {
        break;
      }
      offset += read;
    }
    if (offset == bytes.length) {
      fileInputStream.close();
      return bytes;
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Could not completely read file ");
    stringBuilder.append(file.getName());
    throw new IOException(stringBuilder.toString());
    } finally {
      fileInputStream.close();
    }
  }
}
