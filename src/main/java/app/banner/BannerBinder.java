/*
 * Binds a list of Banner items to a looping BannerView and filters banner lists before display.
 * bindBanners builds a text key from the banners' types and image URLs and skips the call when the
 * view already holds that key. Otherwise it installs a view factory that loads each image, logs
 * one view event per banner and wires clicks to logging and routing, then starts playback.
 * filterBanners drops nulls and banners hidden by the game check.
 */
package app.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qy.viso.base.view.banner.BannerView;
import com.qy.viso.common.bean.Banner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.analytics.MultiEventLogger;
import app.chat.JumpRouter;
import app.util.GameUtil;
import app.util.ImageLoader;

public abstract class BannerBinder {

    /**
     * 绑定数据 + loop轮播
     */
    public static void bindBanners(final BannerView bannerView, List<Banner> list, final String pos) {
        // 避免相同数据重复绑定
        String newKey = buildBannerKey(list);
        // The key lives in a view tag, so a repeat call with the same types and URLs in the same
        // order returns without restarting playback; a null list and an empty list give the same
        // key.
        Object old = bannerView.getTag(R.id.home_banner);
        if (old != null && old.equals(newKey)) {
            return;
        }
        bannerView.setTag(R.id.home_banner, newKey);
        // A fresh set per binding, captured by the factory, so exposure is logged once per type
        // and URL within this data set even if buildView runs again for a banner as the carousel
        // loops; banners sharing type and URL count as one.
        final Set<String> exposedKeys = new HashSet<>();
        bannerView.setBannerFactory(new BannerView.BannerViewFactory() {
            public View buildView(final Banner banner, int i, ViewGroup viewGroup) {
                SimpleDraweeView draweeView = (SimpleDraweeView) LayoutInflater.from(bannerView.getContext()).inflate(R.layout.banner_item_image_view, null);
                ImageLoader.loadDefaultImage(draweeView, banner.getImgUrl());

                // 每个 banner 只上报一次曝光
                String key = banner.getType() + "|" + banner.getImgUrl();
                if (exposedKeys.add(key)) {
                    trackBannerEvent("home_banner_view", pos, banner);
                }

                draweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the click before routing; the router gets only a weak reference to
                        // the carousel's context.
                        trackBannerEvent("home_banner_click", pos, banner);
                        JumpRouter.jumpFromBanner(new WeakReference<>(bannerView.getContext()), banner, banner.getType());

                    }
                });
                return draweeView;
            }

            @Override
            public View create(Object o, int i, ViewGroup viewGroup) {
                // Implements the factory's untyped create by casting to Banner and delegating to
                // buildView.
                return buildView((Banner) o, i, viewGroup);
            }
        });

        bannerView.setDataList(list);
        bannerView.startPlay();
    }

    /**
     * Any Throwable from building the bundle or from the logger is swallowed, so analytics errors
     * do not reach view binding or click handling.
     */
    private static void trackBannerEvent(String event, String pos, Banner banner) {
        try {
            Bundle b = new Bundle();
            b.putString("pos", pos);
            b.putString("type", String.valueOf(banner.getType()));
            MultiEventLogger.logToProviders(event, "", 0.0, b);
        } catch (Throwable ignored) {

        }
    }

    private static String buildBannerKey(List<Banner> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Banner b : list) {
                // Example: types 1 and 8 with URLs a and b give "1|a;8|b;", so a reordered list
                // counts as new data.
                sb.append(b.getType()).append('|').append(b.getImgUrl()).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * 过滤掉 null 以及当前不允许展示的 banner。
     */
    public static List<Banner> filterBanners(List<Banner> list) {
        // Always returns a new, non-null list; a null input yields an empty one and the input is
        // not modified.
        List<Banner> result = new ArrayList<>();
        if (list != null) {
            // Read once per call, so every type-8 banner in this pass gets the same answer.
            boolean canPlayGame = GameUtil.canPlayGame();
            for (Banner banner : list) {
                if (banner == null) continue;
                // 类型 8 的 banner 仅在 canPlayGame 时展示
                if (banner.getType() == 8 && !canPlayGame) {
                    continue;
                }
                result.add(banner);
            }
        }
        return result;
    }
}
