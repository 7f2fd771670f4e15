/*
 * Points the user to this app's system settings page: the confirm button opens the app's details
 * screen in Settings and closes the dialog, and the close button only dismisses it. After show,
 * the dialog can't be cancelled by back or an outside touch, so these two buttons are the only way
 * out that the shown code offers.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chat.moko.R;

public class PositionPermissionDialog extends Dialog implements View.OnClickListener {

    private Context context;


    public PositionPermissionDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (window == null) return;

        window.setContentView(R.layout.dialog_position);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        View okBtn = findViewById(R.id.dialog_position_ok_btn);
        View closeBtn = findViewById(R.id.dialog_position_close_btn);

        okBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_position_ok_btn:
                // A package: URI naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS open
                // this app's own details screen.
                Uri uri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                // The intent is started from the context passed to the constructor.
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.dialog_position_close_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Applied on every show, so the dialog is non-cancelable whenever it is visible.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
