package com.qy.viso.base.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import logging.Logger2;
import com.gyf.immersionbar.ImmersionBar;
import ui.LoadingDialog;

/**
 * Base of the app's ordinary screens: status bar set-up through initImmersionBar, one shared
 * loading dialog (loading / dismissProgressDialog) and the default quit action.
 */
public abstract class BaseActivity extends RootActivity {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
    }

    /**
     * Status bar style of this screen: dark icons on a transparent bar. Screens with their own
     * style override this; an empty override keeps what RootActivity set.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
    }

    /**
     * Shows the loading dialog; the back key cancels it.
     */
    public void loading() {
        loading(true);
    }

    /**
     * Shows the loading dialog, or keeps the one already showing.
     *
     * @param cancelable whether the back key may close it
     */
    public void loading(boolean cancelable) {
        if (!isActivityRunning()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!loadingDialog.isShowing()) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        }
    }

    /**
     * Sets (or with null, clears) the action run when the loading dialog goes away.
     */
    public void addLoadingDismissListener(DialogInterface.OnDismissListener listener) {
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(listener);
        }
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Logger2.getInstance().logException(e);
            }
        }
    }

    /**
     * Called when the user confirms leaving; screens that log the user out override it.
     */
    protected void onClickQuit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still attached to a destroyed window would leak it.
        dismissProgressDialog();
        loadingDialog = null;
        super.onDestroy();
    }
}
