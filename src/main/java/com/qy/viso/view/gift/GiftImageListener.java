package com.qy.viso.view.gift;

import android.graphics.drawable.Animatable;

import giftanim.BigGiftHelper;

import p7.m_2;

/**
 * Image listener for GiftImageTask controllers. It starts the animation once the final image is
 * set.
 */
class GiftImageListener extends g6.a_2 {
    final GiftImageTask task;

    GiftImageListener(GiftImageTask thiz) {
        super();
        this.task = thiz;
    }

    @Override
    public void d(String id, Object imageInfo, Animatable anim) {
        onFinalImageSet(id, (m_2) imageInfo, anim);
    }

    public void onFinalImageSet(String id, m_2 imageInfo, Animatable anim) {
        super.d(id, imageInfo, anim);
        if (anim != null) {
            anim.start();
            // The gift ends after BigGiftHelper's delay for this id, not when the animation ends.
            task.panel.postDelayed(
                    task.panel.finishRunnable,
                    BigGiftHelper.getAnimationDelay(task.giftId)
            );
            // Gift 46 restarts the castle timing here, 7000 ms and 11500 ms after the image is
            // ready.
            if (task.giftId == 46) {
                task.panel.removeCallbacks(
                        task.panel.castleShowRunnable
                );
                task.panel.removeCallbacks(
                        task.panel.castleHideRunnable
                );
                task.panel.postDelayed(
                        task.panel.castleShowRunnable, 7000
                );
                task.panel.postDelayed(
                        task.panel.castleHideRunnable, 11500
                );
            }
        }
    }
}
