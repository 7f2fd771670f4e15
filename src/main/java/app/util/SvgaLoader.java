package app.util;

import android.content.Context;
import android.util.LruCache;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parses SVGA animations from urls and keeps the last parsed ones in memory, so a frame or effect
 * shown again (a list row rebound, a frame on every chat row) is not fetched and parsed again.
 * MemoryTrimmer empties the cache when the system runs low on memory.
 */
public final class SvgaLoader {
    private static final int MAX_ENTRIES = 16;
    private static final LruCache<String, SVGAVideoEntity> CACHE = new LruCache<>(MAX_ENTRIES);

    private SvgaLoader() {
    }

    /**
     * Hands the animation for url to completion: at once when cached, else after parsing. A url
     * that is not a valid URL goes to onError.
     */
    public static void parse(Context context, final String url, final SVGAParser.ParseCompletion completion) {
        SVGAVideoEntity cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            completion.onComplete(cached);
            return;
        }
        try {
            new SVGAParser(context).parse(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    CACHE.put(url, videoItem);
                    completion.onComplete(videoItem);
                }

                @Override
                public void onError() {
                    completion.onError();
                }
            });
        } catch (MalformedURLException e) {
            completion.onError();
        }
    }

    public static void clearCache() {
        CACHE.evictAll();
    }
}
