/*
 * Shows a single-button dialog whose button opens the avatar notice web page in H5WebViewActivity
 * and then dismisses the dialog. The window width comes from SentinelValues.unsetD and the height
 * wraps its content.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.SentinelValues;

import com.chat.moko.R;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.h5.activity.H5WebViewActivity;

public class OptimizationDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Window window;
    private TextView optimButton;

    public OptimizationDialog(Context context) {
        super(context, R.style.msDialogTheme);

        this.context = context;
        initView();
    }

    private void initView() {
        window = this.getWindow();

        window.setContentView(R.layout.dialog_optimization);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The width value is cast from double to int, so any fractional part is dropped.
        lp.width = (int) SentinelValues.unsetD;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        optimButton = (TextView) findViewById(R.id.optim_btn);

        optimButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.optim_btn:
                Intent intent = new Intent(context, H5WebViewActivity.class);
                // The URL from ApiDomains.buildApiUrl is passed to the activity under the extra
                // key hall_master_data.
                intent.putExtra("hall_master_data", ApiDomains.buildApiUrl("/h5/notice/avatar"));
                context.startActivity(intent);
                // Dismissed once the activity has started, so the dialog is not shown again when
                // the user comes back from the page.
                dismiss();

                break;
        }
    }
}
