/*
 * Handles the server's answer to the pre-call check that SimulateCallActivity starts, choosing by
 * result code between sending the call invitation, opening the coin top-up dialog, and showing the
 * server message in a dialog or a toast. It reads and writes the activity's package-visible
 * energyBean and dialog fields, so it must be built with the activity that owns them. A null
 * response is treated as a network failure.
 */
package com.qy.viso.agora.activity;

import android.view.View;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;

import app.chat.JumpRouter;

import app.util.AppUtils;

import call.CallInvitationSender;

class CallRechargeResultListener implements RechargeHelper.RechargeResultListener {
    final AgoraAVChatType callType;
    final SimulateCallActivity activity;

    CallRechargeResultListener(SimulateCallActivity activity, AgoraAVChatType callType) {
        this.activity = activity;
        this.callType = callType;
    }

    public void result(HttpBaseResponse response) {
        if (response == null) {
            AppUtils.showToast(R.string.fail_to_net);
        } else {
            // Result 1 means the check passed; the response is cast to ImCheckResponse, so the
            // request behind it must be parsed into that type.
            if (response.getResult() == 1) {
                ImCheckResponse imCheckResponse = (ImCheckResponse) response;
                if (imCheckResponse.getData() != null) {
                    // A negative coin count is not stored, so -1 keeps the old balance while 0
                    // replaces it.
                    if (imCheckResponse.getData().get_mycoin() >= 0) {
                        this.activity.energyBean.setCoin(imCheckResponse.getData().get_mycoin());
                    }

                    // The invitation goes to the target uid currently held by AgoraAVChatManager,
                    // with the call type's numeric value; nothing is sent when the data part is
                    // null.
                    CallInvitationSender.send(AgoraAVChatManager.getInstance().getTargetUid(), this.callType.getValue(), 1, imCheckResponse.getData(), null);
                }
            } else if (response.getResult() == -5) {
                JumpRouter.showInsufficientCoinDialog();
            } else if (response.getResult() == -10008) {
                // The -10008 dialog is created once and kept on the activity, so later -10008
                // answers reuse it and only replace its message and buttons.
                if (this.activity.dialog == null) {
                    this.activity.dialog = new DefaultDialog(this.activity);
                    this.activity.dialog.setCanceledOnTouchOutside(true);
                }

                this.activity.dialog.setMessage(response.getMsg());
                this.activity.dialog.setPositiveButton(AppUtils.getString(R.string.pay), (View view) -> {
                    this.activity.dialog.dismiss();
                    JumpRouter.showInsufficientCoinDialog();
                });
                this.activity.dialog.setNegativeButton(AppUtils.getString(R.string.cancel), (View view) -> {
                    this.activity.dialog.dismiss();
                });
                this.activity.dialog.show();
            } else if (response.getResult() == -10013) {
                // Unlike -10008, -10013 builds a new dialog each time, with a single button that
                // only closes it.
                DefaultDialog dialog = new DefaultDialog(this.activity);
                dialog.setMessage(response.getMsg());
                dialog.setPositiveButton(AppUtils.getString(R.string.iknow), new DismissDialogClickListener(this, dialog));
                dialog.show();
            } else {
                AppUtils.showToastMessage(response.getMsg());
            }

        }
    }
}
