/*
 * Reacts to the Fresco load started by GiftImageTask. Once the image is set, it starts any
 * animation and schedules the panel's finishRunnable after BigGiftHelper's delay for the gift; on
 * failure it posts finishRunnable at once. For gift 46 it also restarts the avatar fade timers,
 * counted from the moment the animation starts.
 */
package com.qy.viso.view.gift;

import android.graphics.drawable.Animatable;

import giftanim.BigGiftHelper;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class GiftImageListener extends BaseControllerListener {
    final GiftImageTask task;

    GiftImageListener(GiftImageTask thiz) {
        super();
        this.task = thiz;
    }

    /**
     * Casts the untyped callback's info to ImageInfo and forwards it to the typed overload below.
     */
    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
        onFinalImageSet(id, (ImageInfo) imageInfo, anim);
    }

    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
        super.onFinalImageSet(id, imageInfo, anim);
        if (anim != null) {
            anim.start();
            task.panel.postDelayed(
                    task.panel.finishRunnable,
                    BigGiftHelper.getAnimationDelay(task.giftId)
            );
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
        } else {
            // A still image gets the same delay before the queue moves on.
            task.panel.postDelayed(
                    task.panel.finishRunnable,
                    BigGiftHelper.getAnimationDelay(task.giftId)
            );
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        task.panel.post(task.panel.finishRunnable);
    }
}
