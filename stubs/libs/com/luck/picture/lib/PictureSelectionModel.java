// Stand-in for the PictureSelector fork (com.luck.picture.lib.PictureSelectionModel): collects the
// picker's options; forResult starts the picker, whose result PictureSelector.obtainMultipleResult reads.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    private final PictureSelector selector;
    private final PictureSelectionConfig config = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        config.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) { config.themeStyleId = themeStyleId; return this; }
    public PictureSelectionModel maxSelectNum(int n) { config.maxSelectNum = n; return this; }
    public PictureSelectionModel minSelectNum(int n) { config.minSelectNum = n; return this; }
    public PictureSelectionModel imageSpanCount(int n) { config.imageSpanCount = n; return this; }
    /** The user's sex, which this fork's screens style themselves by. */
    public PictureSelectionModel sex(int sex) { config.sex = sex; return this; }
    public PictureSelectionModel selectionMode(int mode) { config.selectionMode = mode; return this; }
    public PictureSelectionModel previewImage(boolean b) { config.enablePreview = b; return this; }
    public PictureSelectionModel previewVideo(boolean b) { config.enPreviewVideo = b; return this; }
    public PictureSelectionModel enablePreviewAudio(boolean b) { config.enablePreviewAudio = b; return this; }
    public PictureSelectionModel isCamera(boolean b) { config.isCamera = b; return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { config.zoomAnim = b; return this; }
    /**
     * enableCrop, compress, isCamera and the crop and Glide size options are only stored here, and
     * this stub's picker screen never reads them, while PictureSelector crops, compresses or
     * offers a camera shot when they are set.
     */
    public PictureSelectionModel enableCrop(boolean b) { config.enableCrop = b; return this; }
    public PictureSelectionModel compress(boolean b) { config.isCompress = b; return this; }
    public PictureSelectionModel synOrAsy(boolean b) { config.synOrAsy = b; return this; }
    public PictureSelectionModel glideOverride(int width, int height) { config.overrideWidth = width; config.overrideHeight = height; return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { config.aspectRatioX = x; config.aspectRatioY = y; return this; }
    public PictureSelectionModel hideBottomControls(boolean b) { config.hideBottomControls = b; return this; }
    public PictureSelectionModel isGif(boolean b) { config.isGif = b; return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { config.freeStyleCropEnabled = b; return this; }
    public PictureSelectionModel circleDimmedLayer(boolean b) { config.circleDimmedLayer = b; return this; }
    public PictureSelectionModel showCropFrame(boolean b) { config.showCropFrame = b; return this; }
    public PictureSelectionModel showCropGrid(boolean b) { config.showCropGrid = b; return this; }
    public PictureSelectionModel openClickSound(boolean b) { config.openClickSound = b; return this; }
    public PictureSelectionModel videoMinSecond(int seconds) { config.videoMinSecond = seconds; return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { config.minimumCompressSize = kb; return this; }

    /** Media already picked, shown as selected when the picker opens. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> medias) {
        config.selectionMedias = medias == null ? new ArrayList<LocalMedia>() : new ArrayList<LocalMedia>(medias);
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureConfig.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }
}
