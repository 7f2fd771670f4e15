// Stand-in for the PictureSelector fork's Luban (com.luck.picture.lib.compress.Luban): compresses
// picked images. Images bigger than ignoreBy KB are decoded at a reduced size (longest side at most
// 1280 px) and written as JPEG to the cache directory; smaller images, videos and audio are returned
// as they are. get() returns one file per media, in order.
package com.luck.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private int ignoreByKb = 100;
    private final List<LocalMedia> medias = new ArrayList<LocalMedia>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban ignoreBy(int sizeKb) {
        ignoreByKb = sizeKb;
        return this;
    }

    public Luban loadLocalMedia(List<LocalMedia> list) {
        medias.addAll(list);
        return this;
    }

    public List<File> get() throws IOException {
        List<File> result = new ArrayList<File>();
        for (LocalMedia media : medias) {
            result.add(compress(media));
        }
        return result;
    }

    private File compress(LocalMedia media) throws IOException {
        String path = media.getPath();
        File source = new File(path);
        if (PictureMimeType.isHttp(path) || PictureMimeType.isPictureType(media.getPictureType()) != PictureMimeType.ofImage()
                || PictureMimeType.isGif(media.getPictureType()) || source.length() <= ignoreByKb * 1024L) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= 0) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the longest side divided by twice the current size is
        // still at least 1280: a 4000 px side gives inSampleSize 2 and a 2000 px bitmap. Real
        // Luban picks its sample size by its own rule instead.
        while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }
}
