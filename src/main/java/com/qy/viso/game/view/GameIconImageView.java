/*
 * Square, center-cropped image view that loads a remote picture through Glide and shows one flat
 * fill color while loading, on failure, or when no URL is given.
 */
package com.qy.viso.game.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import ui.SizeUtils;

public class GameIconImageView extends AppCompatImageView {

    public GameIconImageView(Context context) {
        super(context);
        init();
    }

    public GameIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Every constructor calls this, so the empty-URL fill and loaded images both crop to fill
        // the view bounds.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL shows the fill color directly and starts no Glide request.
            setImageDrawable(new ColorDrawable(0xFFEDE6F8));
            return;
        }
        String realUrl = url;
        if (url.startsWith("http://")) {
            realUrl = "https://" + url.substring(7);
        }
        // The application context keeps the request off this view's activity lifecycle; override
        // with a single value decodes at 150dp for both width and height.
        Glide.with(getContext().getApplicationContext())
                .load(realUrl)
                .placeholder(new ColorDrawable(0xFFEDE6F8))
                .error(new ColorDrawable(0xFFEDE6F8))
                .centerCrop()
                .override(SizeUtils.dp(150))
                .into(this);
    }
}
