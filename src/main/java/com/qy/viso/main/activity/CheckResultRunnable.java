/*
 * Sends the call invitation for a successful receive check after the mission apply screen has
 * shown the match. It reads uid, type, fromType and rtId from the RechargeResultHandler that
 * posted it, passes the check data with flag true, then finishes that activity.
 */
package com.qy.viso.main.activity;

import android.app.Activity;

import com.qy.viso.common.bean.http.ImCheckResponse;

import call.CallInvitationSender;

class CheckResultRunnable implements Runnable {

    final RechargeResultHandler resultHandler;

    final ImCheckResponse response;

    final Activity activity;

    @Override
    public void run() {
        RechargeResultHandler handler = resultHandler;
        String uid = handler.uid;
        int type = handler.type;
        ImCheckResponse.ImCheck data = response.getData();
        String fromType = resultHandler.fromType;
        String rtId = resultHandler.rtId;
        CallInvitationSender.send(uid, type, 0, data, true, fromType, rtId);
        activity.finish();
    }

    CheckResultRunnable(RechargeResultHandler handler, ImCheckResponse checkResponse, Activity topActivity) {
        resultHandler = handler;
        response = checkResponse;
        activity = topActivity;
    }
}
