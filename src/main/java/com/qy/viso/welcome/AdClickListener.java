/*
 * Handles a tap on the splash ad image by leaving the splash for the link the ad carries.
 */
package com.qy.viso.welcome;

import android.view.View;

import logging.Logger2;

class AdClickListener implements View.OnClickListener {
    final AdImageTarget target;

    AdClickListener(AdImageTarget tgt) {
        this.target = tgt;
    }

    @Override
    public void onClick(View v) {
        // The pending automatic jump is cancelled first, so goNext is not run a second time when
        // the splash timer fires.
        target.callback.activity.handler.removeCallbacks(target.callback.activity.jumpRunnable);
        Logger2.getInstance().log("adx", "getUri_type:" + target.response.getData().getAdx().getUri_type() + ",getUri_param:" + target.response.getData().getAdx().getUri_param());
        target.callback.activity.goNext(target.response.getData().getAdx().getUri_type(), target.response.getData().getAdx().getUri_param());
    }
}
