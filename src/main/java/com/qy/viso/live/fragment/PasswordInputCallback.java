/*
 * Links the password dialog back to the room list: on submit it closes the dialog, then asks the
 * fragment to verify the password for the room held by the handler.
 */
package com.qy.viso.live.fragment;

import dialog.PasswordDialog;

class PasswordInputCallback
    implements PasswordDialog.PasswordSubmitListener {

    final PasswordCheckHandler handler;
    final PasswordDialog dialog;

    PasswordInputCallback(PasswordCheckHandler handler, PasswordDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onSucess(String password) {
        dialog.dismiss ();
        handler.roomListFragment.checkRoomPassword(handler.info, password);
    }
}
