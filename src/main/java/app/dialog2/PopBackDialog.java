/*
 * Shows a three-button prompt whose only exits are its buttons, because the back key and outside
 * taps are disabled. Confirm hands code 8000000 to an ActivityLauncher for the current activity.
 * The third button opens a guide URL read from the login prefs when one is stored. Every branch
 * ends by dismissing the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import lifecycle.ActivityStack;
import app.chat.JumpRouter;
import app.util.ActivityLauncher;
import app.util.SentinelValues;

/**
 * PopBackDialog
 */
public class PopBackDialog extends Dialog implements View.OnClickListener {

    private TextView confirmButton;
    private TextView cancelButton;

    private Window window;
    private Context context;

    public PopBackDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        window = this.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_popback);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) SentinelValues.unsetD;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // Applied only when the window exists. Once set, back-key presses and outside taps no
            // longer close the dialog.
            setCancelable(false);
        }
        /**
         *   UI Initialization
         */
        confirmButton = (TextView) findViewById(R.id.dialog_sysn_btn_on);
        cancelButton = (TextView) findViewById(R.id.dialog_sysn_btn_cancel);

        /**
         *  Listener setting
         */
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.dialog_sysn_btn_h5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.dialog_sysn_btn_on) {

            // The launcher is built from the current activity on the stack, not from this dialog's
            // context.
            ActivityLauncher launcher = new ActivityLauncher(ActivityStack.getCurrent() );
            launcher.launch(8000000 );

            this.dismiss();

        } else if (vid == R.id.dialog_sysn_btn_cancel) {
            this.dismiss();
        } else if (vid == R.id.dialog_sysn_btn_h5) {
            // The URL is read under the key "getPhoneGuideUrl" with "" as the default. An empty
            // value skips opening the page, but the dialog still closes.
            String url = (String) UserLoginInfo.getInstance().getSpUtils().get("getPhoneGuideUrl", "");
            if(!TextUtils.isEmpty(url)) {
                JumpRouter.openWebPage(context, "", url);
            }
            this.dismiss();
        }
    }

}
