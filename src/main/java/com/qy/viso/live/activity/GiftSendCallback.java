/*
 * Holds one gift send's arguments while a confirmation dialog is open, and starts that send when
 * the user confirms.
 */
package com.qy.viso.live.activity;

import java.util.List;

import core.AppContext;

import gift.GiftDialog2;
import gift.GiftHelper;

class GiftSendCallback implements GiftDialog2.GiftOkListener {
    final GiftSender giftSender;
    final List receivers;
    final String giftId;
    final int count;
    final boolean fromBag;
    final String giftName;

    GiftSendCallback(GiftSender giftSender, List receivers, String giftId, int count, boolean fromBag, String giftName) {
        this.giftSender = giftSender;
        this.receivers = receivers;
        this.giftId = giftId;
        this.count = count;
        this.fromBag = fromBag;
        this.giftName = giftName;
    }

    @Override // gift.GiftDialog2.GiftOkListener
    public void GiftOkClick(boolean noMoreReminder) {
        // When noMoreReminder is true, the confirm preference is saved before sending.
        if (noMoreReminder) {
            GiftHelper.saveConfirmPreference(AppContext.getContext(), true);
        }
        // Sends to the same receivers with the same gift, count and bag flag captured when the
        // dialog was built, with the same two zero arguments as the direct path in GiftSender, and
        // passes the sender's pkSupport along.
        this.giftSender.activity.sendGiftRecursive(this.receivers, this.giftId, this.count, this.fromBag, 0, 0, this.giftName, this.giftSender.pkSupport);
    }
}
