// Stand-in for Fresco (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder): builds
// the controller a SimpleDraweeView loads through, from a URI or an ImageRequest.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private ImageRequest imageRequest;
    private DraweeController oldController;
    private boolean autoPlayAnimations;
    private ControllerListener controllerListener;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        this.imageRequest = null;
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /** The controller being replaced; its running animation is stopped when the new one is built. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
        return this;
    }

    public AbstractDraweeController build() {
        if (oldController != null && oldController.getAnimatable() != null && oldController.getAnimatable().isRunning()) {
            oldController.getAnimatable().stop();
        }
        // This stub always builds a new controller, while Fresco reuses an old
        // PipelineDraweeController passed to setOldController and reinitializes it.
        return new AbstractDraweeController(uri, imageRequest, autoPlayAnimations, controllerListener);
    }
}
