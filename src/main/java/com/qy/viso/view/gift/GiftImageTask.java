/*
 * Loads a gift's bundled animation into one of the panel's Fresco views when run. Ids 48 and 50 go
 * to nobleView and every other id to webpView; for ids 46 and 84 the webpView path also sets the
 * ringer sound, and for 46 it posts CastlePhotoLoader. GiftImageListener then drives playback and
 * the end of the effect.
 */
package com.qy.viso.view.gift;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import com.qy.viso.common.utils.SoundPlayer;

import core.AppContext;

import giftanim.BigGiftHelper;

class GiftImageTask implements Runnable {
    final int giftId;
    final String fromTalnevia;
    final String toTalnevia;
    final BigGiftPanel panel;

    GiftImageTask(BigGiftPanel thiz, int giftId, String fromTalnevia, String toTalnevia) {
        this.panel = thiz;
        this.giftId = giftId;
        this.fromTalnevia = fromTalnevia;
        this.toTalnevia = toTalnevia;
    }

    public void run() {
        Uri uri = BigGiftHelper.getAnimationUri(giftId, AppContext.getContext());
        if (uri == null) {
            // No bundled animation resolves, so the queue is moved on after 10 ms.
            panel.postDelayed(panel.finishRunnable, 10);
            return;
        }
        AbstractDraweeController controller;
        controller = Fresco.newDraweeControllerBuilder().
                setControllerListener(new GiftImageListener(this)).
                setUri(uri).
                build();
        if (giftId == 48 || giftId == 50) {
            panel.nobleView.setController(controller);
        } else {
            panel.webpView.setController(controller);
            if (giftId == 46) {
                SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.CASTLE_MUSIC);
                panel.post(new CastlePhotoLoader(this));
            } else if (giftId == 84) {
                SoundPlayer.getInstance().setRingerType(SoundPlayer.RingerTypeEnum.SHOUHU_MUSIC);
            }
        }
    }
}
