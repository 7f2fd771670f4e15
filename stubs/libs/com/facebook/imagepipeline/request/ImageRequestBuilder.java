// Stand-in for Fresco (com.facebook.imagepipeline.request.ImageRequestBuilder): builds an ImageRequest.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

public class ImageRequestBuilder {
    Uri sourceUri;
    ResizeOptions resizeOptions;
    ImageDecodeOptions decodeOptions;
    IterativeBoxBlurPostProcessor postprocessor;
    boolean progressiveRenderingEnabled;

    private ImageRequestBuilder(Uri uri) {
        sourceUri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        progressiveRenderingEnabled = enabled;
        return this;
    }

    public ImageRequestBuilder setImageDecodeOptions(ImageDecodeOptions options) {
        decodeOptions = options;
        return this;
    }

    public ImageRequestBuilder setPostprocessor(IterativeBoxBlurPostProcessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions options) {
        resizeOptions = options;
        return this;
    }

    /**
     * Builds even when the source URI is null; Fresco's build validates the request and throws
     * when no source was set.
     */
    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
