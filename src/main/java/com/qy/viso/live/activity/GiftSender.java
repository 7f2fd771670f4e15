/*
 * Handles a gift pick from the gift dialog by showing the gift's lucky description as the dialog's
 * notice and checking the total cost for the selected receivers. It then either sends at once or
 * shows a confirmation dialog whose callback sends later. Both paths end in the activity's
 * sendGiftRecursive with the same arguments.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import com.chat.moko.R;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.qy.viso.common.bean.GiftModel;

import io.agora.vlive.protocol.model.model.GiftUser;

import java.util.List;

import app.util.AppUtils;

import gift.GiftDialog2;
import gift.GiftHelper;

/**
 * Gift dialog listener; pkSupport is passed unchanged to every send it starts.
 */
class GiftSender implements GiftDialog.GiftItemClickListener {
    final LiveRoomActivity activity;
    final boolean pkSupport;
    final GiftUser user;

    GiftSender(LiveRoomActivity liveRoomActivity, boolean pkSupport, GiftUser giftUser) {
        this.activity = liveRoomActivity;
        this.pkSupport = pkSupport;
        this.user = giftUser;
    }

    @Override // com.netease.nim.uikit.popuwindow.GiftDialog.GiftItemClickListener
    public void sendAVChatVideo() {
    }

    @Override // com.netease.nim.uikit.popuwindow.GiftDialog.GiftItemClickListener
    public void sendGift(String giftId, String giftName, int count, int giftUnitPrice, String giftPic, boolean fromBag) {
        Log.d(LiveRoomActivity.TAG3, "xdf send gift " + giftId);
        // Any failure here, such as a non-numeric giftId making parseInt throw, is only printed.
        // The notice text is skipped, but the send still goes on.
        try {
            GiftModel gift = GiftCache.getInstance().getGift(Integer.parseInt(giftId));
            if (gift instanceof IMGiftBean.IMGift) {
                IMGiftBean.IMGift iMGift = (IMGiftBean.IMGift) gift;
                if (iMGift != null) {
                    Log.d(LiveRoomActivity.TAG3, "xdf send gift model is " + iMGift.getLucky_desc());
                    this.activity.giftDialog.setNoticeText(iMGift.getLucky_desc());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Cost is per receiver, and the check below multiplies it by the receiver count, so 3
        // gifts at 10 each to 2 receivers are checked as 60.
        int cost = count * giftUnitPrice;
        List<GiftDialog.GiftReceiver> selectedReceivers = this.activity.giftDialog.getSelectedReceivers();
        // With nobody selected, the user is asked to pick a receiver and nothing is sent.
        if (selectedReceivers.size() == 0) {
            AppUtils.showToastRes(R.string.party_msg_select_user);
            return;
        }
        GiftHelper.GiftCheckResult checkResult = GiftHelper.check(this.activity, true, cost * selectedReceivers.size());
        if (checkResult.needsConfirm()) {
            new GiftDialog2(this.activity, checkResult.getContent(), giftPic, count, new GiftSendCallback(this, selectedReceivers, giftId, count, fromBag, giftName)).show();
        } else {
            this.activity.sendGiftRecursive(selectedReceivers, giftId, count, fromBag, 0, 0, giftName, this.pkSupport);
        }
    }
}
