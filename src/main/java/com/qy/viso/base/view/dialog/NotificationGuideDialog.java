/*
 * Shows a two-button prompt in the app's dialog theme. Both buttons share one click handler. It
 * opens the system notification page for this package only for the open button, then dismisses in
 * every case.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.chat.moko.R;

/**
 * Asks the user to turn notifications on. "Open" goes to this app's notification settings
 * (the app details page before Android 8), "later" only dismisses.
 */
public class NotificationGuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so onClick can read this app's package name and start the settings screen.
     */
    private final Context context;

    public NotificationGuideDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_notification_guide);
        findViewById(R.id.dialog_notification_guide_open).setOnClickListener(this);
        findViewById(R.id.dialog_notification_guide_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_notification_guide_open) {
            Intent intent;
            // Android 8 (API 26) added a per-app notification page addressed by EXTRA_APP_PACKAGE;
            // older releases only get the app details page, addressed by a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(intent);
        }
        // Runs after either button, so the open button also closes the prompt.
        dismiss();
    }
}
