// Stand-in for AndPermission 1.x (com.yanzhenjie.permission.SettingDialog): a dialog telling the user
// a permission is off, whose positive button opens the app's system settings page (for a result when
// it was made with an activity and request code).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingDialog {

    private final Context context;
    private final int requestCode;
    private final AlertDialog.Builder builder;

    SettingDialog(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("Permission needed")
                .setMessage("A permission this feature needs is turned off. Please turn it on in Settings.")
                .setNegativeButton(android.R.string.cancel, null);
        setPositiveButton("Settings");
    }

    public SettingDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public SettingDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public SettingDialog setPositiveButton(String text) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSettings();
            }
        });
        return this;
    }

    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void show() {
        builder.show();
    }
}
