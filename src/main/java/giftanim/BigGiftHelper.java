package giftanim;

import android.content.Context;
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

    /** The file a gift's animation is stored in (it may not exist yet). */
    public static String getLocalSvgaPath(int giftId, Context context) {
        return new File(new File(context.getFilesDir(), DIR), giftId + ".svga").getAbsolutePath();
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
                        File file = new File(getLocalSvgaPath(((IMGiftBean.IMGift) gift).getId(), app));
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
