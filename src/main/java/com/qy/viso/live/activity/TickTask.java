/*
 * Timer task that, while the activity has a room id, posts to the activity's handler a
 * "/live/party/tick" request carrying that room id, skipping it when no network is available.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;

import io.agora.vlive.protocol.model.response.BooleanResponse;

import java.util.Map;
import java.util.TimerTask;

import app.util.AppUtils;

import network.NetworkUtils;

class TickTask extends TimerTask {
    final LiveRoomActivity activity;

    TickTask(LiveRoomActivity liveRoomActivity) {
        this.activity = liveRoomActivity;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        Log.d(LiveRoomActivity.TAG3, "xdf tick");
        // The room id is checked on the timer thread but read again in the posted runnable, so the
        // request uses the room set when it runs.
        if (this.activity.roomId == null) {
            return;
        }
        this.activity.handler.post(() -> {
            if (NetworkUtils.getNetworkType(this.activity) == -1) {
                Log.d(LiveRoomActivity.TAG3, "xdf tick skipped, network unavailable");
            } else {
                Map params = AppUtils.newParamMap();
                params.put("roomId", this.activity.roomId);
                ApiClient.request(ApiDomains.buildApiUrl("/live/party/tick"), new RequestParams(params), new TickCallback(this, BooleanResponse.class, false));
            }
        });
    }
}
