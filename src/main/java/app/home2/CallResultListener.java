/*
 * Turns the outcome of the pre-call check into the next user-facing step. A null response means
 * the request failed; result 1 with data sends a call invitation to the fragment's targetUid; -5
 * opens the insufficient-coin flow; -10008 offers pay or cancel; -10013 shows a one-button notice;
 * any other code toasts the server message. It reads and writes WaitFragment's package-private
 * targetUid and tipDialog, so targetUid must be set before the check starts.
 */
package app.home2;

import android.view.View;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.base.view.dialog.DefaultDialog;
import com.qy.viso.common.bean.http.ImCheckResponse;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;

import app.chat.JumpRouter;

import call.CallInvitationSender;

class CallResultListener implements RechargeHelper.RechargeResultListener {
  final WaitFragment fragment;
  final AgoraAVChatType type;
  CallResultListener(WaitFragment waitFragment, AgoraAVChatType avChatCheck) {
    this.fragment = waitFragment;
    this.type = avChatCheck;
  }

  @Override
  public void result(HttpBaseResponse httpBaseResponse) {
    if (httpBaseResponse == null){
      AppUtils.showToastRes(R.string.fail_to_net);
      return;
    }
    if (httpBaseResponse.getResult() == 1) {
      // A result of 1 is assumed to arrive as an ImCheckResponse; if its data is null, nothing is
      // shown or sent.
      ImCheckResponse imCheckResponse = (ImCheckResponse) httpBaseResponse;
      if (imCheckResponse.getData() != null) {
        CallInvitationSender.send(fragment.targetUid, type.getValue(), 1, imCheckResponse.getData(),null);
      }
    } else if (httpBaseResponse.getResult() == -5) {
      JumpRouter.showInsufficientCoinDialog();
    } else if (httpBaseResponse.getResult() == -10008) {
      // The dialog is built once and kept on the fragment, so each later -10008 result only
      // replaces its message and buttons.
      if (fragment.tipDialog == null) {
        fragment.tipDialog = new DefaultDialog(fragment.getContext());
        fragment.tipDialog.setCanceledOnTouchOutside(true);
      }
      fragment.tipDialog.setMessage(httpBaseResponse.getMsg());

      fragment.tipDialog.setPositiveButton(AppUtils.getString(R.string.pay), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          fragment.tipDialog.dismiss();
          JumpRouter.showInsufficientCoinDialog();
        }
      });
      fragment.tipDialog.setNegativeButton(AppUtils.getString(R.string.cancel), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          fragment.tipDialog.dismiss();
        }
      });
      fragment.tipDialog.show();
    }else if (httpBaseResponse.getResult() == -10013){
      final DefaultDialog twoButtonTipDialog = new DefaultDialog(fragment.getContext());
      twoButtonTipDialog.setMessage(httpBaseResponse.getMsg());
      twoButtonTipDialog.setPositiveButton(AppUtils.getString(R.string.iknow), new DismissClickListener(this,twoButtonTipDialog));

      twoButtonTipDialog.show();
    } else {
      AppUtils.showToast(httpBaseResponse.getMsg());
    }
  }
}
