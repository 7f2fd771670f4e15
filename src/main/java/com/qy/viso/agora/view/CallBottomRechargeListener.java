/*
 * Handles the result of the balance check that CallBottomView.checkBalanceAndCall starts. It reads
 * and writes that view's roomInfo, dialog and cancelReceiveLayout directly, so it shares their
 * state within the package. On success it updates the cached coin balance and sends the call
 * invitation for the stored chat type. Known failure codes open the pay dialog or an explanation
 * dialog, and any other result shows the server's message as a toast.
 */
package com.qy.viso.agora.view;

import android.view.View;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;
import app.chat.JumpRouter;
import call.CallInvitationSender;

class CallBottomRechargeListener implements RechargeHelper.RechargeResultListener {
    final CallBottomView bottomView;
    final AgoraAVChatType chatType;

    CallBottomRechargeListener(CallBottomView owner, AgoraAVChatType avChatType) {
        bottomView = owner;
        chatType = avChatType;
    }

    @Override
    public void result(HttpBaseResponse response) {
        // A null response is treated as a network failure.
        if (response == null) {
            AppUtils.showToast(R.string.fail_to_net);
        } else {
            if (response.getResult() == 1) {
                // The cast assumes a successful response is an ImCheckResponse, and the invitation
                // is sent only when its data is present.
                ImCheckResponse res = (ImCheckResponse) response;
                if (res.getData() != null) {
                    // A negative coin value leaves roomInfo's coin unchanged; roomInfo is non-null
                    // here because checkBalanceAndCall refuses to start without it.
                    if (res.getData().get_mycoin() >= 0) {
                        bottomView.roomInfo.setCoin(res.getData().get_mycoin());
                    }
                    CallInvitationSender.send(AgoraAVChatManager.getInstance().getExtraInfo(), chatType.getValue(), 1, res.getData(), null);
                }
            } else if (response.getResult() == -5) {
                JumpRouter.showPayDialog("call_answer_lowbal");
            } else if (response.getResult() == -10008) {
                // The dialog is created once, kept on the view and reused, and its message and
                // both buttons are reset on every -10008 result so the latest server message
                // shows.
                if (bottomView.dialog == null) {
                    bottomView.dialog = new DefaultDialog(bottomView.cancelReceiveLayout.getContext());
                    bottomView.dialog.setCanceledOnTouchOutside(true);
                }
                bottomView.dialog.setMessage(response.getMsg());
                bottomView.dialog.setPositiveButton(
                        AppUtils.getString(R.string.pay),
                        (View v) -> {
                            bottomView.dialog.dismiss();
                            JumpRouter.showPayDialog("call_answer_lowbal");
                        }
                );
                bottomView.dialog.setNegativeButton(
                        AppUtils.getString(R.string.cancel),
                        (View v) -> {
                            bottomView.dialog.dismiss();
                        }
                );
                bottomView.dialog.show();
            } else if (response.getResult() == -10013) {
                // Unlike the -10008 case, this dialog is built fresh each time, and its only
                // button just dismisses it.
                DefaultDialog dialog = new DefaultDialog(bottomView.cancelReceiveLayout.getContext());
                dialog.setMessage(response.getMsg());
                dialog.setPositiveButton(AppUtils.getString(R.string.iknow), new DismissDialogListener(this, dialog));
                dialog.show();
            } else {
                AppUtils.showToast(response.getMsg());
            }
        }
    }
}
