/*
 * Handles the response to the config request sent by HomeFindActivity. On result 1, with both data
 * and its party config present, it stores the video coupon count and home message in
 * LoveClubPrefs. It then sets the activity's freeTextView on the UI thread. A coupon count above
 * zero shows "random free x N", otherwise a non-empty mission cost is shown, and otherwise the
 * label is hidden. Failures are ignored without any message.
 */
package com.qy.viso.find.activity;

import android.text.TextUtils;
import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.prefs.LoveClubPrefs;

class PayConfigCallback extends BaseJsonHandler {
    /**
     * Used to reach freeTextView and to post the label update onto the UI thread.
     */
    final HomeFindActivity activity;

    /**
     * The class argument is passed on to BaseJsonHandler as the response type to parse into.
     */
    PayConfigCallback(HomeFindActivity activity, Class gridViewCls) {
        super(gridViewCls);
        this.activity =activity;
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        if (response.getResult() == 1) {
            PayProportionResponse payProportionResponse = (PayProportionResponse) response;
            // The party config only acts as a gate here; its value is not otherwise read.
            if (payProportionResponse.getData() != null && payProportionResponse.getData().getPartyConf() != null) {
                final String videoCouponNum = payProportionResponse.getData().getVideoCouponNum();
                LoveClubPrefs.setVideoCouponNum(videoCouponNum);
                LoveClubPrefs.setHomeMsg(payProportionResponse.getData().getMokoHomeMsg());
                LoveClubPrefs.setHomeMsg(payProportionResponse.getData().getMokoHomeMsg());
                try {
                    activity.runOnUiThread(() -> {
                        // An empty or null count is treated as "0". For example, a count of "3"
                        // shows the label as the random_free text followed by " x 3".
                        if (Integer.parseInt(TextUtils.isEmpty(videoCouponNum) ? "0" : videoCouponNum) > 0) {
                            activity.freeTextView.setVisibility(View.VISIBLE);
                            activity.freeTextView.setText(activity.getString(R.string.random_free) + " x " + videoCouponNum);
                            return;
                        } else if (!TextUtils.isEmpty(payProportionResponse.getData().getMissionCost())) {
                            activity.freeTextView.setVisibility(View.VISIBLE);
                            activity.freeTextView.setText(payProportionResponse.getData().getMissionCost());
                        } else {
                            activity.freeTextView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                }

            }
        }
    }

    @Override
    public void onFailure(Throwable error) {

    }
}
