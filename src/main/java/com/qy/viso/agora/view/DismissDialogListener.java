/*
 * Serves as the button listener for CallBottomRechargeListener's -10013 dialog, and a click only
 * dismisses the dialog it was given.
 */
package com.qy.viso.agora.view;

import android.view.View;

import com.qy.viso.base.view.dialog.DefaultDialog;

class DismissDialogListener implements View.OnClickListener {
    final CallBottomRechargeListener listener;
    final DefaultDialog dialog;

    DismissDialogListener(CallBottomRechargeListener owner, DefaultDialog defaultDialog) {
        listener = owner;
        dialog = defaultDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
