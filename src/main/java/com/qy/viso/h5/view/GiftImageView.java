/*
 * An ImageView for gift pictures that sets its image from a drawable resource or from a URL loaded
 * with Glide. A URL load shows a placeholder while loading and caches results on disk. It also
 * holds an array of frame resource ids and a frame animator whose runnable shows those ids one
 * after another.
 */
package com.qy.viso.h5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;

public class GiftImageView extends ImageView {


    private GiftFrameAnimator frameAnimator = new GiftFrameAnimator();
    private Context context;

    /**
     * Frames for the animator; while null, the runnable only reschedules itself.
     */
    private int[] resIds;

    public GiftImageView(Context context) {
        this(context, null, 0);
    }

    public GiftImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    public void setResIds(int[] resIds) {
        this.resIds = resIds;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    // Cycles through resIds, one frame every 150 ms
    private class GiftFrameAnimator {
        /**
         * Wraps to 0 after the last frame; with three ids the frames shown are 0, 1, 2, 0, 1 and
         * so on.
         */
        private int frameIndex = 0;
        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {

                if (resIds != null) {
                    setImageDrawable(context.getResources().getDrawable(resIds[frameIndex]));

                    if (++frameIndex >= resIds.length) {
                        frameIndex = 0;
                    }
                }

                // Reposts itself on the view every 150 ms, whether or not frames were set.
                postDelayed(this, 150);
            }
        };
    }


    public void setSrcImg(int resId){
        setImageDrawable(context.getResources().getDrawable(resId));
    }


    public void setSrcImg(String imgUrl){
        // Glide is given the application context, so the request follows the application lifecycle
        // rather than a screen's.
        Glide.with(context.getApplicationContext()).load(imgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.default_im_gift_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(this);
    }
}
