package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.io.File;
import java.util.List;

/**
 * Turns the result of an image pick into files ready to send: each picked image is scaled
 * (ImageUtil) and handed to the callback.
 */
public class SendImageHelper {
    private static final String MIME_JPEG = "image/jpeg";

    public interface Callback {
        /** file is the image to send; isOrig is true when it is the unscaled original. */
        void sendImage(File file, boolean isOrig);
    }

    /** Sends each image of a gallery pick (PictureSelector's result) scaled to a sendable size. */
    public static void sendImageAfterSelfImagePicker(Context context, Intent data, Callback callback) {
        List<LocalMedia> picked = PictureSelector.obtainMultipleResult(data);
        if (picked == null || callback == null) {
            return;
        }
        for (LocalMedia media : picked) {
            String path = !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : media.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File scaled = ImageUtil.getScaledImageFileWithMD5(new File(path), MIME_JPEG);
            if (scaled != null) {
                ImageUtil.makeThumbnail(context, scaled);
                callback.sendImage(scaled, false);
            }
        }
    }

    /** Sends the image the camera preview confirmed (extra ImageFilePath, already scaled). */
    public static void sendImageAfterPreviewPhotoActivityResult(Intent data, Callback callback) {
        String path = data.getStringExtra("ImageFilePath");
        if (TextUtils.isEmpty(path) || callback == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            callback.sendImage(file, false);
        }
    }
}
