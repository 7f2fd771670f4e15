/*
 * Decides what happens after the server says whether a tapped room needs a password. It acts only
 * when the result is 1: if the data flags a password, it shows a password dialog whose callback
 * keeps this handler; otherwise it enters the room right away through the fragment. The fragment
 * and room it holds are read later by that callback.
 */
package com.qy.viso.live.fragment;

import com.chat.moko.R;
import com.qy.viso.common.bean.IsPwdRoomResponse;
import com.qy.viso.common.net.DataJsonHandler;

import io.agora.vlive.protocol.model.model.RoomInfo;

import dialog.PasswordDialog;

class PasswordCheckHandler
    extends DataJsonHandler {

    final RoomListFragment roomListFragment;
    final RoomInfo info;

    PasswordCheckHandler(RoomListFragment fragment, Class class1, RoomInfo room) {
        super (class1);
        roomListFragment = fragment;
        info = room;
    }

    @Override
    public void onFailure(Throwable error) {
    }

    @Override
    public void onSuccess(Object result) {
        onSuccess((IsPwdRoomResponse) result);
    }

    public void onSuccess(IsPwdRoomResponse checkPwd) {
        // Any other result, like a failure, leaves the user where they are, with no dialog and no
        // room entry.
        if (checkPwd.getResult() != 1) {
            return;
        }
        if (checkPwd.getData() != null) {
            if (checkPwd.getData().isPwd() == 1) {
                PasswordDialog pwdDialog = new PasswordDialog(roomListFragment.getActivity());
                pwdDialog.setTitle(roomListFragment.getString(R.string.room_password));
                pwdDialog.show();
                pwdDialog.setSubmitListener(new PasswordInputCallback(this, pwdDialog));
                return;
            }
        }

        roomListFragment.enterRoom(info);
    }
}
