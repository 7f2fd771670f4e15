package app.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;


/** Avatar frames: the honour frame (an SVGA animation from a url) and the level frame. */
public final class AvatarLoader {

    private AvatarLoader() {
    }

    /** Plays the SVGA at the url in the view, looping; the view is hidden if it cannot load. */
    public static void loadSvga(Context context, final SVGAImageView view, String url) {
        if (context == null || view == null) {
            return;
        }
        SvgaLoader.parse(context, url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                view.setVisibility(View.VISIBLE);
                view.setLoops(0);
                view.setVideoItem(videoItem);
                view.startAnimation();
            }

            @Override
            public void onError() {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void loadFrame(Context context, SVGAImageView view, String url) {
        loadSvga(context, view, url);
    }

    public static void loadSvgaAvatar(Context context, SVGAImageView view, String url) {
        loadSvga(context, view, url);
    }

    /**
     * A ring around the avatar whose colour steps up every ten levels (grey, green, blue,
     * purple, orange, red); no ring below level 1.
     */
    public static void loadLevelFrame(ImageView view, Object level) {
        if (view == null) {
            return;
        }
        int value;
        try {
            value = level == null ? 0 : Integer.parseInt(level.toString().trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            view.setImageDrawable(null);
            return;
        }
        int[] colors = {0xFFB0B0B0, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0, 0xFFFF9800, 0xFFF44336};
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Math.round(2 * view.getResources().getDisplayMetrics().density),
                colors[Math.min(value / 10, colors.length - 1)]);
        view.setImageDrawable(ring);
    }
}
