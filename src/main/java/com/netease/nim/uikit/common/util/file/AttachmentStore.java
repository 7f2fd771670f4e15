package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;

/**
 * File operations on stored attachments (picked or captured images and their copies).
 */
public class AttachmentStore {

    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
