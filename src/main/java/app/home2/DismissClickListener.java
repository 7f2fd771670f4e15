/*
 * Click handler that dismisses the dialog given to its constructor; CallResultListener uses it for
 * the -10013 notice's acknowledge button.
 */
package app.home2;

import android.view.View;

import com.qy.viso.base.view.dialog.DefaultDialog;

class DismissClickListener implements View.OnClickListener {
  final CallResultListener listener;
  final DefaultDialog dialog;
  DismissClickListener(CallResultListener listener, DefaultDialog twoButtonTipDialog) {
    this.listener = listener;
    this.dialog = twoButtonTipDialog;
  }

  @Override
  public void onClick(View view) {
    dialog.dismiss();
  }

}
