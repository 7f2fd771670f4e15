/*
 * Shows a payment-success dialog that cannot be cancelled and states how many coins were received;
 * the amount passed to the constructor is shown followed by the app's coin label, and the only
 * button closes it.
 */
package com.qy.viso.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chat.moko.R;

import app.util.AppUtils;

/**
 * 支付成功
 */

public class PaySuccessDialog extends Dialog {
    /**
     * 获得猴币数量
     */
    private String coinAmount;

    public PaySuccessDialog(Context context, String coinAmount) {
        super(context, R.style.msDialogTheme);
        this.coinAmount = coinAmount;
        // A null amount gets a toast and no layout, since the text could not be built.
        if (coinAmount == null) {
            AppUtils.showToastRes(R.string.failed_to_get_content);
            dismiss();
            return;
        }
        initWindow();
    }

    private void initWindow() {
        Window w = getWindow();
        if (w != null) {
            w.setContentView(R.layout.dialog_pay_successful_detail);

            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);

            initViews();

            // Back presses and outside taps are ignored, so only the OK button dismisses.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void initViews() {
        TextView monkey = findViewById(R.id.tv_monkey);
        TextView okBtn = findViewById(R.id.dialog_pay_pkg_detail_ok);
        // Plain string concatenation, so an amount of "100" appears directly followed by the coin
        // label text.
        monkey.setText(coinAmount + getContext().getString(R.string.app_coin));
        // VISIBLE, so the filled-in amount text is shown and keeps its layout
        // space.
        monkey.setVisibility(View.VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
