/*
 * Click handler that only dismisses the dialog given at construction, used for the single-button
 * notice shown after the pre-call check.
 */
package com.qy.viso.agora.activity;

import android.view.View;

import com.qy.viso.base.view.dialog.DefaultDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final CallRechargeResultListener owner;
    final DefaultDialog dialog;

    DismissDialogClickListener(CallRechargeResultListener owner, DefaultDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
