// Stand-in for Fresco (com.facebook.drawee.controller.BaseControllerListener): a ControllerListener
// that ignores every event; subclasses override those they need.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> implements ControllerListener<INFO> {
    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
