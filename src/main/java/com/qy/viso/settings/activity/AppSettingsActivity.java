/*
 * Builds a list screen of three arrow rows inside activity_me_settings_list, each opening a system
 * page or clearing Glide's image caches. onCreate creates the rows through addRow and attaches a
 * click handler to each; the screen holds no state of its own.
 */
package com.qy.viso.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.qy.viso.base.activity.BaseActivity;
import com.qy.viso.me.view.MyItemLayout;

import app.util.AppUtils;
import app.util.NotificationPermissionUtils;
import task.TaskScheduler;

/**
 * App settings (from general settings): the system notification settings, the system page of
 * this app (permissions), and clearing the image cache.
 */
public class AppSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies top_title, top_back and the me_settings_rows container that addRow
        // fills; the push switch screens use the same layout.
        setContentView(R.layout.activity_me_settings_list);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.me_item_settings_app);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        LinearLayout rows = findViewById(R.id.me_settings_rows);
        addRow(rows, R.string.me_item_notifications).setOnClickListener(
                v -> NotificationPermissionUtils.openNotificationSettings(this));
        // Uri.fromParts("package", name, null) forms a package: URI, which the system details page
        // uses to pick this app.
        addRow(rows, R.string.me_item_permissions).setOnClickListener(v -> startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))));
        addRow(rows, R.string.me_item_clear_cache).setOnClickListener(v -> clearImageCache());
    }

    /**
     * Returns the new row so the caller can attach its listener; rows appear in the order of the
     * calls.
     */
    private MyItemLayout addRow(LinearLayout rows, int title) {
        MyItemLayout item = new MyItemLayout(this);
        item.setTextTitle(getString(title));
        item.setRightImg(getResources().getDrawable(R.drawable.me_item_arrow));
        rows.addView(item);
        return item;
    }

    /** Memory cache on the main thread, disk cache on the scheduler, then a toast. */
    private void clearImageCache() {
        Glide.get(this).clearMemory();
        // Glide requires clearDiskCache to run off the main thread and clearMemory to run on it,
        // so the two are split.
        TaskScheduler.execute(() -> {
            // The application context stays valid even if the screen is closed before the task
            // runs.
            Glide.get(getApplicationContext()).clearDiskCache();
            // runOnUiThread moves the toast back to the main thread.
            runOnUiThread(() -> AppUtils.showToast(R.string.me_cache_cleared));
        });
    }
}
