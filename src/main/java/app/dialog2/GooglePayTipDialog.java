/*
 * Shows a payment tip whose message, button label and target link come from a JSON string stored
 * in the user's preferences. The OK button opens that link in the app's web page screen, titled
 * with the pay string. Both buttons close the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.PayMsg;

import app.chat.JumpRouter;

public class GooglePayTipDialog extends Dialog {

    private TextView titleText;
    private Button okButton;
    private PayMsg payMsg;
    private String link;

    public GooglePayTipDialog(final Context context) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_googlepay_info);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        titleText = findViewById(R.id.dialog_perfect_user_info_tv_title);
        okButton = findViewById(R.id.dialog_perfect_user_info_btn_ok);

        // Parsed once at construction; when nothing is stored, the title and button keep the
        // layout's own text.
        String json = (String) UserLoginInfo.getInstance().getSpUtils().get("googlepay_tip", "");
        if (!TextUtils.isEmpty(json)) {
            payMsg = JSON.parseObject(json, PayMsg.class);
            // An empty or missing link in the stored message falls back to a fixed top-up page.
            link = TextUtils.isEmpty(payMsg.getLink()) ? "https://app.example/en/topup" : payMsg.getLink();
            titleText.setText(payMsg.getMsg());
            okButton.setText(payMsg.getBtnText());
        }
        findViewById(R.id.dialog_perfect_user_info_btn_close).setOnClickListener(v -> dismiss());
        // The page opens before dismiss runs, using the constructor's context captured by the
        // lambda.
        okButton.setOnClickListener(v -> {
            JumpRouter.openWebPage(context, context.getString(R.string.pay), link);
            dismiss();
        });
    }

}
