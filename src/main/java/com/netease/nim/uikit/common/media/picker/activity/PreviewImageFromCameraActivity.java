package com.netease.nim.uikit.common.media.picker.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.chat.moko.R;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.qy.viso.base.activity.BaseActivity;

/**
 * Shows a camera capture (extra ImageFilePath, the scaled copy; OrigImageFilePath, the original)
 * before it is sent. Send returns RESULT_SEND with both paths; retake deletes the files and
 * returns RESULT_RETAKE so the caller opens the camera again; back deletes them and cancels.
 */
public class PreviewImageFromCameraActivity extends BaseActivity {
    private String imagePath;
    private String origPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_preview_image_from_camera);
        imagePath = getIntent().getStringExtra("ImageFilePath");
        origPath = getIntent().getStringExtra("OrigImageFilePath");
        ImageView image = findViewById(R.id.im_preview_image);
        if (imagePath != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        findViewById(R.id.im_preview_send).setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("RESULT_SEND", true);
            result.putExtra("ImageFilePath", imagePath);
            result.putExtra("OrigImageFilePath", origPath);
            setResult(RESULT_OK, result);
            finish();
        });
        findViewById(R.id.im_preview_retake).setOnClickListener(v -> {
            deleteFiles();
            Intent result = new Intent();
            result.putExtra("RESULT_RETAKE", true);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        deleteFiles();
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void deleteFiles() {
        AttachmentStore.delete(imagePath);
        AttachmentStore.delete(origPath);
    }
}
