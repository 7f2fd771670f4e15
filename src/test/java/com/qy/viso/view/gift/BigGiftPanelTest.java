package com.qy.viso.view.gift;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.impl.cache.GiftCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;

import core.AppContext;

/** Room gifts arriving while an effect plays wait in the panel's queue and play in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BigGiftPanelTest {

    @Test
    public void aGiftArrivingDuringAnEffectPlaysAfterIt() {
        // frames only as the test moves the clock, so the 1.5 s effect takes 1.5 s
        ShadowChoreographer.setPaused(true);
        AppContext.init(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IMGiftBean.IMGift gift = new IMGiftBean.IMGift();
        gift.setId(7);
        GiftCache.getInstance().setGiftList(Collections.singletonList(gift), null, null, null, null, null);
        BigGiftPanel panel = new BigGiftPanel(activity);
        activity.setContentView(panel);

        // effect 1: the 1.5 s matrix scale-in
        panel.showGift(7, 1, 1, null, null, null, 1);
        panel.showGift(7, 1, 1, null, null, null, 1);
        assertTrue(panel.isBusy());

        advance(1700);
        assertTrue("the queued gift starts when the first ends", panel.isBusy());
        advance(1700);
        assertFalse(panel.isBusy());
    }

    /** Moves the clock in frame-sized steps, so the animations get their frames. */
    private static void advance(int millis) {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
