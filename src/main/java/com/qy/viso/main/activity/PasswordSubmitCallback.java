/*
 * Receives the password typed into a room's PasswordDialog. It closes the dialog, then has
 * MainActivity check the password for the room id, name and type held by the
 * RoomPasswordCheckCallback that created it; a matching password opens the room.
 */
package com.qy.viso.main.activity;

import dialog.PasswordDialog;

class PasswordSubmitCallback implements PasswordDialog.PasswordSubmitListener {

    final RoomPasswordCheckCallback checkCallback;

    final PasswordDialog passwordDialog;

    @Override
    public void onSucess(String password) {
        passwordDialog.dismiss();
        RoomPasswordCheckCallback callback = checkCallback;
        callback.mainActivity.checkRoomPassword(callback.roomId, callback.roomName, callback.roomType, password);
    }

    PasswordSubmitCallback(RoomPasswordCheckCallback roomPasswordCheckCallback, PasswordDialog dialog) {
        checkCallback = roomPasswordCheckCallback;
        passwordDialog = dialog;
    }
}
