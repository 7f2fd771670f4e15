// Stand-in for Fresco (com.facebook.imagepipeline.request.ImageRequest): what to load (the URI) and
// how (resize, decode options, blur post-processor).
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

/**
 * Keeps five builder settings; Fresco's request also carries cache and priority choices, and its
 * getPostprocessor returns any Postprocessor, not just blur.
 */
public class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final ImageDecodeOptions decodeOptions;
    private final IterativeBoxBlurPostProcessor postprocessor;
    private final boolean progressiveRenderingEnabled;

    ImageRequest(ImageRequestBuilder b) {
        sourceUri = b.sourceUri;
        resizeOptions = b.resizeOptions;
        decodeOptions = b.decodeOptions;
        postprocessor = b.postprocessor;
        progressiveRenderingEnabled = b.progressiveRenderingEnabled;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public ImageDecodeOptions getImageDecodeOptions() {
        return decodeOptions;
    }

    public IterativeBoxBlurPostProcessor getPostprocessor() {
        return postprocessor;
    }

    public boolean getProgressiveRenderingEnabled() {
        return progressiveRenderingEnabled;
    }
}
