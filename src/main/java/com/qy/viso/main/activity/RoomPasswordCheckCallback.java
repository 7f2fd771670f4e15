/*
 * Handles the reply to MainActivity.joinPartyRoom's password question. A result of 1 whose data
 * marks the room as password-protected shows a PasswordDialog. Its submit goes through
 * PasswordSubmitCallback to checkRoomPassword. Any other reply, including a null one or an error
 * result, opens the room directly, while a network failure only shows a toast.
 */
package com.qy.viso.main.activity;

import com.chat.moko.R;
import com.qy.viso.common.bean.IsPwdRoomResponse;
import com.qy.viso.common.net.DataJsonHandler;

import dialog.PasswordDialog;
import app.util.AppUtils;

class RoomPasswordCheckCallback extends DataJsonHandler<IsPwdRoomResponse> {

    final MainActivity mainActivity;

    final String roomId;

    final String roomName;

    final int roomType;

    @Override
    public void onSuccess(IsPwdRoomResponse isPwdRoomResponse) {
        if (isPwdRoomResponse != null && isPwdRoomResponse.getResult() == 1 && isPwdRoomResponse.getData() != null && isPwdRoomResponse.getData().isPwd() == 1) {
            PasswordDialog passwordDialog = new PasswordDialog(mainActivity);
            passwordDialog.setTitle(mainActivity.getString(R.string.room_password));
            passwordDialog.show();
            // The listener is attached after show() and keeps this callback, so the room id, name
            // and type reach the password check.
            passwordDialog.setSubmitListener(new PasswordSubmitCallback(this, passwordDialog));
            return;
        } else {
            mainActivity.openLiveRoom(roomId, roomName, roomType);
            return;
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        AppUtils.showToastRes(R.string.fail_to_net);
    }

    RoomPasswordCheckCallback(MainActivity activity, Class responseClass, String id, String name, int type) {
        super(responseClass);
        mainActivity = activity;
        roomId = id;
        roomName = name;
        roomType = type;
    }
}
