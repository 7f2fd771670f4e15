// Stand-in for the PictureSelector fork (com.luck.picture.lib.config.PictureMimeType): the media
// kinds the selector picks (all, image, video, audio) and helpers that read a kind from a MIME type,
// a file or a path.
package com.luck.picture.lib.config;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /** 1 for an image MIME type, 2 for video, 3 for audio (image when unknown). */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return ofImage();
        }
        if (pictureType.startsWith("video")) {
            return ofVideo();
        }
        if (pictureType.startsWith("audio")) {
            return ofAudio();
        }
        return ofImage();
    }

    public static boolean isHttp(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("http") || path.startsWith("https"));
    }

    public static boolean isGif(String pictureType) {
        return pictureType != null && (pictureType.equals("image/gif") || pictureType.equals("image/GIF"));
    }

    /** The MIME type of a file, from its name's extension ("image/jpeg" when unknown). */
    public static String fileToType(File file) {
        if (file == null) {
            return "image/jpeg";
        }
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".3gp") || name.endsWith(".mov")) {
            return "video/mp4";
        }
        if (name.endsWith(".mp3") || name.endsWith(".amr") || name.endsWith(".aac") || name.endsWith(".m4a")) {
            return "audio/mpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }
}
