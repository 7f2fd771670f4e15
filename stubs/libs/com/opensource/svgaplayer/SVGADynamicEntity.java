// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGADynamicEntity): images (bitmaps or URLs)
// that replace named image slots of an animation.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    private final Map<String, Bitmap> dynamicImage = new HashMap<String, Bitmap>();
    private final Map<String, String> dynamicImageUrl = new HashMap<String, String>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImage.put(forKey, bitmap);
    }

    public void setDynamicImage(String url, String forKey) {
        dynamicImageUrl.put(forKey, url);
    }

    public Map<String, Bitmap> getDynamicImage() {
        return dynamicImage;
    }

    public Map<String, String> getDynamicImageUrl() {
        return dynamicImageUrl;
    }
}
