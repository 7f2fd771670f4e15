// Stand-in for Fresco (com.facebook.drawee.controller.ControllerListener): told when a drawee's
// final image is set or its load fails.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}
