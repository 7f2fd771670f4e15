/*
 * Non-cancelable price notice with a message, a confirm button, a close button and an initially
 * unchecked checkbox. Confirm stores a preference when the box is checked, dismisses, and then
 * runs the Runnable given through setOnConfirm. Close only dismisses and runs nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

public class PriceTipsDialog extends Dialog {

    private TextView confirm;
    private Runnable r;

    public PriceTipsDialog(Context context, String msg) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_price_tips);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            TextView tvContent = findViewById(R.id.dialog_content);
            CheckBox checkBox = findViewById(R.id.dialog_checkbox);
            checkBox.setChecked(false);

            confirm = findViewById(R.id.dialog_btn);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a checked box writes anything, storing avchat_price_tips as false;
                    // leaving it unchecked keeps whatever value was stored before.
                    if (checkBox.isChecked()) {
                        UserLoginInfo.getInstance().getSpUtils().put("avchat_price_tips", false);
                    }
                    dismiss();
                    // r is read at tap time, so setOnConfirm may be called after the constructor
                    // and the last Runnable set wins; null means nothing runs.
                    if (r != null) r.run();
                }
            });

            View close = findViewById(R.id.dialog_close_btn);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tvContent.setText(msg);

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns this so the call can be chained, for example before setOnConfirm.
     */
    public PriceTipsDialog setConfirmText(CharSequence text) {
        confirm.setText(text);
        return this;
    }

    public void setOnConfirm(Runnable r) {
        this.r = r;
    }
}
