package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import app.util.ImageLoader;
import core.AppContext;

/**
 * A round avatar image.
 */
public class HeadImageView extends AppCompatImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the avatar at url, cropped to a circle. */
    public void loadAvatar(String url) {
        ImageLoader.loadAvatar(this, url);
    }

    /** Empties the slot: cancels a pending avatar load and clears the image shown. */
    public void resetImageView() {
        Glide.with(AppContext.getContext()).clear(this);
        setImageDrawable(null);
    }
}
