// Stand-in for AndPermission 1.x (com.yanzhenjie.permission.RationaleDialog): a dialog that explains
// a refused permission; its buttons resume or cancel the request's Rationale.
package com.yanzhenjie.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class RationaleDialog {

    private final AlertDialog.Builder builder;

    RationaleDialog(Context context, final Rationale rationale) {
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("Permission needed")
                .setMessage("This feature needs a permission you refused before. Allow it now?")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                });
    }

    public RationaleDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public RationaleDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public void show() {
        builder.show();
    }
}
