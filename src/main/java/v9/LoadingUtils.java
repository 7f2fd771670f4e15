package v9;

import android.app.Activity;

import com.chat.moko.R;

import app.util.AppUtils;
import fa.DialogFactory;
import lifecycle.ActivityStack;
import ui.LoadingDialog;

/**
 * One app-wide loading dialog over the top activity, for flows (such as a purchase) that outlive
 * the screen that started them. show replaces a dialog still shown; hide closes it.
 */
public final class LoadingUtils {
    private static LoadingDialog dialog;

    private LoadingUtils() {
    }

    public static synchronized void show() {
        hide();
        Activity top = ActivityStack.getTopActivity();
        if (top == null || top.isFinishing()) {
            return;
        }
        dialog = DialogFactory.showLoading(top, AppUtils.getString(R.string.loading1), false);
    }

    public static synchronized void hide() {
        DialogFactory.dismissLoading(dialog);
        dialog = null;
    }
}
