package giftanim;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.viso.common.bean.GiftModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Big gift animations (SVGA) kept on the device: preload downloads, in the background, the
 * animation of each cached gift that is not stored yet, so a gift plays without waiting.
 */
public final class BigGiftHelper {
    private static final String TAG = "BigGiftHelper";
    private static final String DIR = "gift_svga";
    private static boolean loading;

    private BigGiftHelper() {
    }

    /**
     * Gifts that play a local animated image (res/raw/gift_anim_&lt;id&gt;) instead of an SVGA, and
     * how long each plays in ms: the castle (46) runs until its avatars have faded out at 11.5 s
     * plus 2 s, the noble entries (48, 50) and the guard (84) a little shorter.
     */
    private static final int[][] LOCAL_ANIMATIONS = {{46, 13500}, {48, 6000}, {50, 6000}, {84, 8000}};
    private static final int DEFAULT_ANIMATION_DELAY = 5000;

    private static File svgaFile(int giftId, Context context) {
        return new File(new File(context.getFilesDir(), DIR), giftId + ".svga");
    }

    /** The stored animation file of a gift, or null while it has not been downloaded. */
    public static String getLocalSvgaPath(int giftId, Context context) {
        File file = svgaFile(giftId, context);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** True for the gifts that play a local animated image. */
    public static boolean hasAnimation(int giftId) {
        for (int[] entry : LOCAL_ANIMATIONS) {
            if (entry[0] == giftId) {
                return true;
            }
        }
        return false;
    }

    /** How long the local animation of a gift plays before the next gift may start. */
    public static int getAnimationDelay(int giftId) {
        for (int[] entry : LOCAL_ANIMATIONS) {
            if (entry[0] == giftId) {
                return entry[1];
            }
        }
        return DEFAULT_ANIMATION_DELAY;
    }

    /** The app resource holding a gift's local animation, or null when the build ships none. */
    public static Uri getAnimationUri(int giftId, Context context) {
        if (!hasAnimation(giftId)) {
            return null;
        }
        int res = context.getResources().getIdentifier("gift_anim_" + giftId, "raw", context.getPackageName());
        if (res == 0) {
            return null;
        }
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + res);
    }

    /**
     * Lucky gifts are not played when they arrive; one that has an effect (local or SVGA) is queued
     * instead, so it plays after the effect now on screen.
     */
    public static boolean needsQueueEntry(int giftId) {
        if (!GiftCache.getInstance().isLuckyGift(giftId)) {
            return false;
        }
        if (hasAnimation(giftId)) {
            return true;
        }
        GiftModel model = GiftCache.getInstance().getGift(giftId);
        return model != null && !TextUtils.isEmpty(model.getAnimationUrl());
    }

    /** Starts downloading the missing animations of the cached gift lists; one run at a time. */
    public static synchronized void preload(Context context) {
        if (loading || context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final List<GiftModel> gifts = GiftCache.getInstance().getGiftList();
        gifts.addAll(GiftCache.getInstance().getGiftPartyList());
        gifts.addAll(GiftCache.getInstance().getGiftIm1V1List());
        loading = true;
        new Thread(() -> {
            try {
                for (GiftModel gift : gifts) {
                    if (gift instanceof IMGiftBean.IMGift && !TextUtils.isEmpty(gift.getAnimationUrl())) {
                        File file = svgaFile(((IMGiftBean.IMGift) gift).getId(), app);
                        if (!file.exists()) {
                            download(gift.getAnimationUrl(), file);
                        }
                    }
                }
            } finally {
                synchronized (BigGiftHelper.class) {
                    loading = false;
                }
            }
        }, TAG).start();
    }

    private static void download(String url, File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                part.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "animation download failed: " + url, e);
            part.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
