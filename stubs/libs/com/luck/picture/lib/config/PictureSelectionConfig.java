// Stand-in for the PictureSelector fork (com.luck.picture.lib.config.PictureSelectionConfig): the
// options a PictureSelectionModel collects and hands to the selector screen.
package com.luck.picture.lib.config;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelectionConfig implements Serializable {
    public int mimeType = PictureMimeType.ofImage();
    public int themeStyleId;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int imageSpanCount = 4;
    public int videoMinSecond;
    public int minimumCompressSize = 100;
    public int overrideWidth;
    public int overrideHeight;
    public int aspectRatioX;
    public int aspectRatioY;
    public int sex;
    public boolean enablePreview = true;
    public boolean enPreviewVideo = true;
    public boolean enablePreviewAudio;
    public boolean isCamera;
    public boolean zoomAnim;
    public boolean enableCrop;
    public boolean isCompress;
    public boolean synOrAsy;
    public boolean hideBottomControls;
    public boolean isGif;
    public boolean freeStyleCropEnabled;
    public boolean circleDimmedLayer;
    public boolean showCropFrame;
    public boolean showCropGrid;
    public boolean openClickSound;
    public boolean preview;
    public int previewPosition;
    public List<LocalMedia> selectionMedias = new ArrayList<LocalMedia>();
}
