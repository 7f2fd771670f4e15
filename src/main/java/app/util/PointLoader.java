/*
 * Loads a list of Points from a JSON resource on the class path. Parsed lists are kept per path in
 * JsonAssetCache, so later calls can skip reading and parsing.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PointLoader {

  public static List<Point> loadPoints(Context context, String path) throws IOException {
    List<Point> cachedList = JsonAssetCache.getCachedList(path);
    if (cachedList == null) {
      // A missing resource gives a null stream; readStream then returns null and parsePoints
      // returns null, which is passed to putCachedList and returned as is.
      cachedList = parsePoints(readStream(context.getClassLoader().getResourceAsStream(path)));
      JsonAssetCache.putCachedList(cachedList, path);
    }
    return cachedList;
  }

  public static List<Point> parsePoints(String json) {
    List<Point> list = null;
    if (json != null) {
      try {
        list = new ArrayList();
        // Expected shape: {"points":{"point":[{"x":1,"y":2}]}}. Any missing key or non-integer
        // value throws JSONException, which drops the partial list and returns null.
        JSONArray pointArray = new JSONObject(json).getJSONObject("points").getJSONArray("point");
        int length = pointArray.length();
        for (int i = 0; i < length; i++) {
          JSONObject pointObject = pointArray.getJSONObject(i);
          list.add(new Point(pointObject.getInt("x"), pointObject.getInt("y")));
        }
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    return list;
  }

  public static String readStream(InputStream inputStream) throws IOException {
    if (inputStream != null) {
      byte[] buffer = new byte[4096];
      StringBuilder stringBuilder = new StringBuilder();
      while (true) {
        int read = inputStream.read(buffer);
        if (read == -1) {
          break;
        }
        // Each chunk of up to 4096 bytes is decoded with the platform default charset and
        // appended.
        stringBuilder.append(new String(buffer, 0, read));
      }
      inputStream.close();
      return stringBuilder.toString();
    }
    return null;
  }
}
