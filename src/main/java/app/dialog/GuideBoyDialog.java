/*
 * Centered, non-cancelable tip dialog that can only be closed with its confirm button. Its text is
 * rendered as HTML, taken from the given message or, when that is null or empty, from the
 * boy_im_chat_guide_content string resource.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chat.moko.R;

import app.util.AppUtils;

public class GuideBoyDialog extends Dialog {

    public GuideBoyDialog(Context context, String msg) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_guide_boy);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            View tvConfirm = findViewById(R.id.guide_im_boy_dialog_btn);
            TextView tvContent = findViewById(R.id.guide_im_boy_tips);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the
            // default text. Both paths go through Html.fromHtml, so any markup in msg is shown
            // styled.
            if (!TextUtils.isEmpty(msg)) {
                tvContent.setText(Html.fromHtml(msg));
            } else {
                tvContent.setText(Html.fromHtml(AppUtils.getString(R.string.boy_im_chat_guide_content)));
            }

            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
