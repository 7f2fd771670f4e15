package com.netease.nim.uikit.common.util.storage;

import android.content.Context;

import java.io.File;

import core.AppContext;

/**
 * Paths of the files the app writes: the app's external files folder when there is one (the
 * camera app can write there), else its internal files folder, with one sub-folder per StorageType.
 */
public class StorageUtil {

    /** The folder of a storage type, created when missing. */
    public static File getDirectory(StorageType type) {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, type.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The path where a file named fileName of this type is to be written. */
    public static String getWritePath(String fileName, StorageType type) {
        return new File(getDirectory(type), fileName).getPath();
    }
}
