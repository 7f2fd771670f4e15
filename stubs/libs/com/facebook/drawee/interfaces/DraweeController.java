// Stand-in for Fresco (com.facebook.drawee.interfaces.DraweeController): what a drawee view shows
// and loads; gives the running animation of an animated image.
package com.facebook.drawee.interfaces;

import android.graphics.drawable.Animatable;

public interface DraweeController {
    Animatable getAnimatable();
}
