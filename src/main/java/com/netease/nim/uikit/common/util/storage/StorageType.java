package com.netease.nim.uikit.common.util.storage;

/**
 * The kinds of files the app writes; each kind has its own folder under the app's storage root.
 */
public enum StorageType {
    /** Short-lived files such as a camera capture before it is scaled. */
    TYPE_TEMP("temp/"),
    /** Scaled images ready to send or upload. */
    TYPE_IMAGE("image/"),
    /** Thumbnails of the scaled images. */
    TYPE_THUMB_IMAGE("thumb/");

    private final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }

    public String getStoragePath() {
        return folder;
    }
}
