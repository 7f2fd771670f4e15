// Stand-in for Fresco (com.facebook.imagepipeline.common.ImageDecodeOptions): how an animated image
// is decoded (whether a preview frame is shown, and whether that is its last frame).
package com.facebook.imagepipeline.common;

public class ImageDecodeOptions {
    public final boolean decodePreviewFrame;
    public final boolean useLastFrameForPreview;

    ImageDecodeOptions(ImageDecodeOptionsBuilder b) {
        decodePreviewFrame = b.decodePreviewFrame;
        useLastFrameForPreview = b.useLastFrameForPreview;
    }

    public static ImageDecodeOptionsBuilder newBuilder() {
        return new ImageDecodeOptionsBuilder();
    }
}
