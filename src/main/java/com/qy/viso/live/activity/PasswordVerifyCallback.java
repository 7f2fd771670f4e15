/*
 * Handles the reply to a room password check. It shares two one-element boolean arrays with the
 * caller to report that the request finished and whether it succeeded. Result 1 records the room
 * id in liveTitle, dismisses the dialog, and enters the room as a direct first attempt. Other
 * replies toast the server message and leave the dialog open.
 */
package com.qy.viso.live.activity;

import android.text.TextUtils;

import com.chat.moko.R;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;

import dialog.PasswordDialog;

class PasswordVerifyCallback extends DataJsonHandler<HttpBaseResponse> {
    final LiveRoomActivity liveRoom;
    /**
     * Cleared on every reply, including failures, before any other check.
     */
    final boolean[] loading;
    final boolean[] succeeded;
    final String roomIdArg;
    final PasswordDialog dialog;

    PasswordVerifyCallback(LiveRoomActivity activity, Class<HttpBaseResponse> responseType, boolean[] loading, boolean[] succeeded, String roomId, PasswordDialog dialog) {
        super(responseType);
        this.liveRoom = activity;
        this.loading = loading;
        this.succeeded = succeeded;
        this.roomIdArg = roomId;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        loading[0] = false;
        // loading is still cleared for a closing activity, but nothing touches the dialog or the
        // room.
        if (this.liveRoom.isFinishing() || this.liveRoom.isDestroyed()) {
            return;
        }
        if (response != null && response.getResult() == 1) {
            succeeded[0] = true;
            // liveTitle lets EnterRoomCallback finish instead of prompting again if the room still
            // demands a password.
            this.liveRoom.liveTitle = roomIdArg;
            dialog.dismiss();
            this.liveRoom.enterRoom(roomIdArg, false, 0);
        } else if (response != null && !TextUtils.isEmpty(response.getMsg())) {
            AppUtils.showToast(response.getMsg());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        loading[0] = false;
        AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
    }
}
