// Stand-in for Fresco (com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder): builds
// ImageDecodeOptions.
package com.facebook.imagepipeline.common;

public class ImageDecodeOptionsBuilder {
    boolean decodePreviewFrame;
    boolean useLastFrameForPreview;

    public ImageDecodeOptionsBuilder setDecodePreviewFrame(boolean decodePreviewFrame) {
        this.decodePreviewFrame = decodePreviewFrame;
        return this;
    }

    public ImageDecodeOptionsBuilder setUseLastFrameForPreview(boolean useLastFrameForPreview) {
        this.useLastFrameForPreview = useLastFrameForPreview;
        return this;
    }

    public ImageDecodeOptions build() {
        return new ImageDecodeOptions(this);
    }
}
