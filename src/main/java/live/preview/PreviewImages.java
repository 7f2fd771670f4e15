/*
 * Loads room cover images and live snapshot overlays with Glide, trimming black bars from each
 * image before a center crop. showSnapshot keeps one overlay ImageView per parent, found by its
 * view tag. It stores the URL it last requested as a second tag, so repeated calls with the same
 * URL do nothing, and a stale or missing snapshot removes the overlay. isSnapshotFresh judges
 * freshness from the snapshot's epoch-second time against the device clock.
 */
package live.preview;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;

/** 房间封面与快照图片加载。 */
public abstract class PreviewImages {

    /** 快照时间与当前时间允许的偏差（秒）。 */
    private static final long SNAPSHOT_MAX_AGE_SECONDS = 120L;
    /**
     * Together with the 120-second past limit, this lets a snapshot time up to 300 seconds after
     * the device clock still count as fresh.
     */
    private static final long SNAPSHOT_MAX_FUTURE_SECONDS = 300L;

    /**
     * 把快照图层加在 anchor 之上；快照无效或过期时移除快照图层。
     *
     * @param overlayParent 快照图层的父视图。
     * @param anchor        快照图层插在它之后；为空时插在最底层。
     * @param mode          为 1 时不显示快照。
     */
    public static void showSnapshot(ViewGroup overlayParent, View anchor, String snapshotUrl,
                                    long snapshotTime, int mode) {
        if (overlayParent == null) {
            return;
        }
        // The overlay is found by tag, so while only this method adds it, a parent holds at most
        // one snapshot view.
        ImageView overlay = (ImageView) overlayParent.findViewWithTag("live_snapshot");
        if (!isSnapshotFresh(snapshotUrl, snapshotTime, mode)) {
            if (overlay != null) {
                // Clearing the Glide target first cancels any load still in flight, so it cannot
                // write into the removed view.
                Glide.with(overlay.getContext().getApplicationContext()).clear(overlay);
                overlayParent.removeView(overlay);
            }
            return;
        }
        if (overlay == null) {
            /* 插在 anchor 之后，下标限制在子 View 范围内 */
            overlay = new ImageView(overlayParent.getContext());
            overlay.setTag("live_snapshot");
            overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // indexOfChild returns -1 when anchor is not a child, which gives index 0. With anchor
            // at index 2 of 3 children the index is 3, equal to getChildCount, so the overlay is
            // appended on top.
            int index = anchor == null ? 0 : overlayParent.indexOfChild(anchor) + 1;
            overlayParent.addView(overlay, Math.max(0, Math.min(index, overlayParent.getChildCount())),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The URL last requested is kept as a view tag, and the same URL again returns before
        // Glide is touched, so the shown image is not reloaded.
        if (TextUtils.equals((String) overlay.getTag(R.id.live_snapshot_url), snapshotUrl)) {
            return;
        }
        /* 上一张快照只从缓存读取 */
        String backupUrl = (String) overlay.getTag(R.id.live_snapshot_url);
        overlay.setTag(R.id.live_snapshot_url, snapshotUrl);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                /* 先裁掉黑边 */
                .transform(new TrimBlackBarsTransformation(), new CenterCrop());
        RequestManager glide = Glide.with(overlay.getContext().getApplicationContext());
        RequestBuilder<Drawable> request = glide.load(snapshotUrl).apply(options);
        // When an earlier URL exists, a failed load of the new URL falls back to the earlier
        // snapshot, read only from Glide's cache. The overlay keeps its last image without another
        // network fetch.
        if (!TextUtils.isEmpty(backupUrl)) {
            request = request.error(glide.load(backupUrl)
                    .apply(options.clone().onlyRetrieveFromCache(true)));
        }
        request.into(overlay);
    }

    /** 清掉快照图层。 */
    public static void clearSnapshot(ViewGroup overlayParent) {
        // A null URL makes isSnapshotFresh false, so this always takes the removal branch.
        showSnapshot(overlayParent, null, null, 0L, 0);
    }

    /**
     * 加载图片到 view 并裁掉黑边；fallbackResId 同时作为占位图和错误图。
     */
    public static void loadInto(ImageView view, String url, int fallbackResId) {
        if (view == null) {
            return;
        }
        Glide.with(view.getContext().getApplicationContext())
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .placeholder(fallbackResId)
                        .error(fallbackResId)
                        .transform(new TrimBlackBarsTransformation(), new CenterCrop()))
                .into(view);
    }

    public static boolean isSnapshotFresh(String snapshotUrl, long snapshotTime, int mode) {
        // Mode 1, an empty URL or a non-positive time is never fresh, whatever the clock says.
        if (mode == 1 || TextUtils.isEmpty(snapshotUrl) || snapshotTime <= 0) {
            return false;
        }
        // With now at 1000000 seconds, a time of 999900 gives age 100 (fresh) and 999870 gives 130
        // (stale). A time of 1000200 gives -200, which is fresh because it is within the
        // 300-second future window.
        long age = System.currentTimeMillis() / 1000 - snapshotTime;
        return age <= SNAPSHOT_MAX_AGE_SECONDS && age >= -SNAPSHOT_MAX_FUTURE_SECONDS;
    }

}
