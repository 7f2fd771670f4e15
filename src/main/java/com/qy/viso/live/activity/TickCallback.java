/*
 * Result handler for the room tick request that only logs. Success and failure change no state,
 * and reloginOnAuthFailure is just passed to DataJsonHandler.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import com.qy.viso.common.net.DataJsonHandler;

import io.agora.vlive.protocol.model.response.BooleanResponse;

class TickCallback extends DataJsonHandler {
    final TickTask tickTask;

    TickCallback(TickTask tickTask, Class cls, boolean reloginOnAuthFailure) {
        super(cls, reloginOnAuthFailure);
        this.tickTask = tickTask;
    }

    public void handleResponse(BooleanResponse booleanResponse) {
        Log.d(LiveRoomActivity.TAG3, "xdf tick success");
    }

    @Override
    public void onFailure(Throwable th) {
        Log.d(LiveRoomActivity.TAG3, "xdf tick failed", th);
    }

    @Override
    public void onSuccess(Object obj) {
        // The reply is cast to BooleanResponse, the class TickTask builds this handler with.
        handleResponse((BooleanResponse) obj);
    }
}
