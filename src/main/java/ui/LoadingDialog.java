/*
 * Builds a centered, wrap-content dialog in the ProgressDialog style, using the loading_item
 * layout to show a busy indicator.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.chat.moko.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    private ProgressBar progressBar;

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.loading_item);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The lookup sits inside the window check, so progressBar stays null when the dialog
            // has no window; nothing here reads it.
            progressBar=(ProgressBar)findViewById(R.id.progressBar);
        }

    }
}
