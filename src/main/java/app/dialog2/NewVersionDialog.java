/*
 * Prompts the user to update the app and sends them to the Play Store listing for this package.
 * The constructor styles the window and binds the views and click handlers. showUpdate fills in
 * the version and release notes, decides whether the prompt may be dismissed, and shows the dialog
 * itself. The update and retry buttons both run the same store-opening path, which closes the
 * dialog afterwards whether or not the store opened.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.moko.R;

import app.util.AppUtils;

/**
 * 普通版本更新 提示
 */
public class NewVersionDialog extends Dialog {

    private View cancelButton;
    private View versionDescLayout;

    private TextView titleView;
    private TextView versionNameView;
    private TextView tipsView;
    private Context context;

    private String version = "";
    private boolean forceUpdate = false;
    private Window window;
    /**
     * Set back to 0 by each button handler and by showUpdate.
     */
    private int downloadState = 0;
    private View downloadingLayout;
    private TextView progressText;
    private ProgressBar progressBar;
    private View retryButton;

    public NewVersionDialog(Context context) {
        super(context, 0);
        this.context = context;
        window = getWindow();
        if (window != null) {
            // Runs before the lines below, which then override its dim amount of 0.4 with 0 and
            // its wrap-content width with full width.
            applyWindowStyle();

            setCanceledOnTouchOutside(false);
            window.setDimAmount(0f);
            window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER_HORIZONTAL);
            // The content is set after the window adjustments; the view lookups below depend on
            // it.
            window.setContentView(R.layout.dialog_new_version);
            // The title divider is looked up by its framework name at run time; only the older
            // dialog themes have one.
            View titleDivider = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
            }
            titleView = findViewById(R.id.title);
            versionNameView = findViewById(R.id.versionName);
            tipsView = findViewById(R.id.tips);
            cancelButton = findViewById(R.id.cancelButton);
            versionDescLayout = findViewById(R.id.versionDescLayout);
            downloadingLayout = findViewById(R.id.downloadingLayout);
            progressText = findViewById(R.id.progressText);
            progressBar = findViewById(R.id.progressBar);
            retryButton = findViewById(R.id.retryButton);
            // Handlers are bound only when a window exists, together with the views they
            // reference.
            bindClickListeners();
        }

    }

    /**
     * Update and retry share one action, so the retry button behaves exactly like the update
     * button.
     */
    private void bindClickListeners() {
        cancelButton.setOnClickListener(v -> dismiss());
        findViewById(R.id.updateButton).setOnClickListener(v -> {
            downloadState = 0;
            onUpdateClicked();
        });
        retryButton.setOnClickListener(v -> {
            downloadState = 0;
            onUpdateClicked();
        });
    }

    private void applyWindowStyle() {
        // 清除背景并设置内边距
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 让窗口自适应
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER_HORIZONTAL); // 水平居中
        window.setWindowAnimations(R.style.TransparentStyle);

        // 设置对话内窗口的透明度
        window.setDimAmount(0.4f);
    }

    /**
     * If starting the store activity throws, for example because no app can handle the intent, a
     * warning toast is shown instead; the dialog is dismissed in both cases.
     */
    private void startUpdateOrWarn() {
        try {
            // 尝试直接打开 Google Play 商店
            openGooglePlayStore();
        } catch (Exception e) {
            AppUtils.showToast("请开启手机设置里的谷歌基础服务");
        }
        dismiss();
    }

    // 跳转到 Google Play 商店
    private void openGooglePlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Limiting the intent to the store app stops a browser from handling the listing URL; if
        // that app is missing, startActivity throws and the caller shows its warning.
        intent.setPackage("com.android.vending");  // 指定打开 Google Play 商店
        context.startActivity(intent);
    }

    private void onUpdateClicked() {
        startUpdateOrWarn();
    }

    /**
     * Puts the dialog back in its description state on every call, so a reused instance never
     * shows the downloading layout.
     */
    public void showUpdate(String version, String tips, String vc, boolean forceUpdate) {
        this.version = version;
        this.forceUpdate = forceUpdate;
        this.downloadState = 0;
        downloadingLayout.setVisibility(View.GONE);
        versionDescLayout.setVisibility(View.VISIBLE);
        titleView.setText(context.getString(R.string.new_version_title));
        versionNameView.setText(context.getString(R.string.new_version_, version));
        // Server text may contain a literal backslash followed by n; for example "Fixes\\nSpeed"
        // is shown as two lines.
        tipsView.setText(tips.replace("\\n", "\n"));
        // A forced update hides the cancel button and blocks back-press dismissal, which leaves
        // the update button as the only way out.
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            setCancelable(true);
        }
        show();
    }
}
