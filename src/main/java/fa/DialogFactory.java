/*
 * Every create and show method ends in createLoadingDialog, so all loading dialogs share the same
 * settings. The message becomes the title, the back key cancels only when the caller allows it,
 * and a touch outside never cancels. createLoading and showLoadingDialog only forward to
 * createLoadingDialog and showLoading.
 */
package fa;

import android.app.Activity;
import android.content.Context;

import ui.LoadingDialog;

/** Creates, shows and dismisses the app's loading dialog ({@link ui.LoadingDialog}). */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** A loading dialog not yet shown; the request helpers show and dismiss it. */
    public static LoadingDialog createLoadingDialog(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static LoadingDialog createLoading(Context context, String message, boolean cancelable) {
        return createLoadingDialog(context, message, cancelable);
    }

    public static LoadingDialog showLoading(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = createLoadingDialog(context, message, cancelable);
        // A non-Activity context always shows the dialog. For a finishing Activity it stays hidden
        // but is still returned, so the caller's later dismissLoading call simply does nothing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable) {
        return showLoading(context, message, cancelable);
    }

    public static void dismissLoading(LoadingDialog dialog) {
        // A null dialog or one not showing is ignored, so repeated calls, or calls with an unshown
        // dialog, are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
