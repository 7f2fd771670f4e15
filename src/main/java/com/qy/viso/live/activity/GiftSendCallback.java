package com.qy.viso.live.activity;

import java.util.List;

import core.AppContext;

import gift.GiftDialog2;
import gift.GiftHelper;

/**
 * Runs a gift send that waited on the confirm dialog. It holds the arguments captured when the
 * gift was clicked.
 */
class GiftSendCallback implements GiftDialog2.GiftOkListener {
    final GiftSender giftSender;
    final List receivers;
    final String giftId;
    final int unitPrice;
    final boolean sendFlag;
    final String giftName;

    GiftSendCallback(GiftSender giftSender, List list, String str, int i, boolean z, String str2) {
        this.giftSender = giftSender;
        this.receivers = list;
        this.giftId = str;
        this.unitPrice = i;
        this.sendFlag = z;
        this.giftName = str2;
    }

    @Override // gift.GiftDialog2.GiftOkListener
    public void GiftOkClick(boolean z) {
        // When z is true, the confirm preference is saved before sending.
        if (z) {
            GiftHelper.saveConfirmPreference(AppContext.getContext(), true);
        }
        // Starts at 0, 0 with the sender's flag, the same as the unconfirmed path in GiftSender.
        this.giftSender.activity.sendGiftRecursive(this.receivers, this.giftId, this.unitPrice, this.sendFlag, 0, 0, this.giftName, this.giftSender.flag);
    }
}
