/*
 * Wraps the camera or the gallery so that one image ends up in outPath and comes back to the
 * caller's onActivityResult. start packs the options into the intent, onCreate launches the source
 * once, and onActivityResult checks the file, crops it if asked and sets the result. Every failure
 * path finishes without setResult, so the caller sees RESULT_CANCELED.
 */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one image into outPath, from the camera (from = FROM_CAMERA) or from the gallery, and
 * returns it to the caller's onActivityResult with the extras file_path (outPath) and from_local
 * (false for a capture). With crop set, the image is cut to the outputX:outputY aspect from its
 * centre and scaled down to at most outputX x outputY. This screen has no view of its own.
 */
public class PickImageActivity extends Activity {
    /**
     * Any value other than FROM_CAMERA is handled as the gallery.
     */
    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;

    private static final String EXTRA_FROM = "from";
    /**
     * The same key carries outPath both in the request intent and in the result.
     */
    private static final String EXTRA_OUT_PATH = "file_path";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_OUTPUT_X = "outputX";
    private static final String EXTRA_OUTPUT_Y = "outputY";
    /**
     * Request code for the inner camera/gallery launch; it is separate from the caller's
     * requestCode.
     */
    private static final int REQUEST_SOURCE = 1;

    private String outPath;
    private int from;

    public static void start(Activity activity, int requestCode, int from, String outPath,
                             boolean multiSelect, int maxCount, boolean supportOriginal, boolean crop,
                             int outputX, int outputY) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        intent.putExtra("multi_select", multiSelect);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("support_original", supportOriginal);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_OUTPUT_X, outputX);
        intent.putExtra(EXTRA_OUTPUT_Y, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL);
        outPath = getIntent().getStringExtra(EXTRA_OUT_PATH);
        // On recreation the source was already launched, so it is not started again; from and
        // outPath are read again above, which lets onActivityResult still use them.
        if (savedInstanceState != null || outPath == null) {
            if (outPath == null) {
                finish();
            }
            return;
        }
        Intent source;
        if (from == FROM_CAMERA) {
            File out = new File(outPath);
            out.getParentFile().mkdirs();
            // getUriForFile needs a FileProvider declared with this exact authority, or it throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker", out);
            source = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            source.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write into the file behind the content URI.
            source.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            source = new Intent(Intent.ACTION_GET_CONTENT);
            source.setType("image/*");
        }
        try {
            startActivityForResult(source, REQUEST_SOURCE);
        } catch (android.content.ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SOURCE || resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The camera writes straight to EXTRA_OUTPUT and its data may be null, so a capture counts
        // as done only when the file is non-empty; a gallery pick is copied into outPath.
        boolean done = from == FROM_CAMERA ? new File(outPath).length() > 0
                : data != null && data.getData() != null && copy(data.getData(), new File(outPath));
        if (done && getIntent().getBooleanExtra(EXTRA_CROP, false)) {
            // With the default 0 sizes, cropTo leaves the file unchanged and reports success.
            done = cropTo(new File(outPath), getIntent().getIntExtra(EXTRA_OUTPUT_X, 0),
                    getIntent().getIntExtra(EXTRA_OUTPUT_Y, 0));
        }
        if (done) {
            Intent result = new Intent();
            result.putExtra(EXTRA_OUT_PATH, outPath);
            result.putExtra("from_local", from != FROM_CAMERA);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private boolean copy(Uri uri, File target) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Cuts file to the w:h aspect around its centre and scales it down to at most w x h. */
    static boolean cropTo(File file, int w, int h) {
        Bitmap source = BitmapFactory.decodeFile(file.getPath());
        // A file that cannot be decoded as an image fails the whole pick.
        if (source == null) {
            return false;
        }
        // Without a positive target size, the file is kept as it is and counts as success.
        if (w <= 0 || h <= 0) {
            source.recycle();
            return true;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        int cw = sw;
        // Tries the full width first and shrinks the width instead if the height would not fit.
        // For a 4000x3000 source with a 1000x1000 target: ch=4000 > 3000, so ch=3000 and cw=3000,
        // and the cut starts at x=500, y=0.
        int ch = sw * h / w;
        if (ch > sh) {
            ch = sh;
            cw = sh * w / h;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (sw - cw) / 2, (sh - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        // Only a crop wider than the target is scaled, so a small image is never enlarged; the
        // 3000x3000 crop above becomes 1000x1000.
        if (cw > w) {
            cropped = Bitmap.createScaledBitmap(cropped, w, h, true);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Overwrites the picked file in place with JPEG at quality 90.
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
