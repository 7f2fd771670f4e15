// Stand-in for Fresco (com.facebook.drawee.backends.pipeline.Fresco): the entry point that hands
// out controller builders.
package com.facebook.drawee.backends.pipeline;

public class Fresco {
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
