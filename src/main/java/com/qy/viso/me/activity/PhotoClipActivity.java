package com.qy.viso.me.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppUtils;

/**
 * Crops a picked photo to the square a profile picture uses. Extra "path": the photo file. Done
 * writes the centred square (at most MAX_SIDE pixels a side) to a JPEG in the cache and returns
 * RESULT_OK with its "path"; the callers start this screen for result 191.
 */
public class PhotoClipActivity extends BaseActivity {
    static final int MAX_SIDE = 1080;

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_clip);
        String path = getIntent().getStringExtra("path");
        source = path == null ? null : decode(path);
        if (source == null) {
            AppUtils.showToast(R.string.me_photo_unreadable);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.photo_clip_image)).setImageBitmap(source);
        findViewById(R.id.photo_clip_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.photo_clip_done).setOnClickListener(v -> done());
    }

    /** Decodes the file, sampled down so that its shorter side stays near MAX_SIDE. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void done() {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        if (side > MAX_SIDE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
        }
        File out = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            AppUtils.showToast(R.string.me_photo_unreadable);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", out.getAbsolutePath()));
        finish();
    }
}
