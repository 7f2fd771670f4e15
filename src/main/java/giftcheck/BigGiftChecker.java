package giftcheck;

import android.text.TextUtils;

import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.viso.common.bean.GiftModel;

import giftanim.BigGiftHelper;

/**
 * Decides whether a gift is a "big" one: its full-screen effect plays once for the whole batch
 * instead of once per unit.
 */
public final class BigGiftChecker {

    private BigGiftChecker() {
    }

    /**
     * useSvga, when the sender states it, decides. Otherwise a gift is big when it has a local
     * animation or an SVGA animation URL.
     */
    public static boolean isBigGift(int giftId, Boolean useSvga) {
        if (useSvga != null) {
            return useSvga;
        }
        if (BigGiftHelper.hasAnimation(giftId)) {
            return true;
        }
        GiftModel model = GiftCache.getInstance().getGift(giftId);
        return model != null && !TextUtils.isEmpty(model.getAnimationUrl());
    }
}
