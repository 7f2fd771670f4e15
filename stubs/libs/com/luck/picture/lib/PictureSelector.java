// Stand-in for the PictureSelector fork (com.luck.picture.lib.PictureSelector): starts the media
// picker (openGallery ... forResult) or a full-screen preview of a list, and reads the picked media
// back from the result intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;
    private int themeStyleId;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    public PictureSelector themeStyle(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    /** Shows the media full screen, one page each, starting at {@code position}. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        PictureSelectionConfig config = new PictureSelectionConfig();
        config.themeStyleId = themeStyleId;
        config.preview = true;
        config.previewPosition = position;
        if (medias != null) {
            config.selectionMedias = new ArrayList<LocalMedia>(medias);
        }
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureConfig.EXTRA_CONFIG, config);
        activity.startActivity(intent);
    }

    Activity getActivity() {
        return activity;
    }

    /** The media picked in the selector, or an empty list when the intent carries none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            Serializable result = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (result instanceof List) {
                return (List<LocalMedia>) result;
            }
        }
        return new ArrayList<LocalMedia>();
    }

    public static Intent putIntentResult(List<LocalMedia> selectList) {
        return new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<LocalMedia>(selectList));
    }
}
