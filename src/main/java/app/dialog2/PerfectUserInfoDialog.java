/*
 * Prompts the user to complete their profile. The close button just dismisses the dialog, while
 * the OK button opens one of two screens, chosen by the stored sex value, and then dismisses it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.me.activity.EditUserActivity;
import com.qy.viso.me.activity.TaskScheduleActivity;

public class PerfectUserInfoDialog extends Dialog {

    public PerfectUserInfoDialog(final Context context) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_perfect_user_info);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        findViewById(R.id.dialog_perfect_user_info_btn_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_perfect_user_info_btn_ok).setOnClickListener(v -> {
            // A sex value of 2 opens TaskScheduleActivity; any other value opens EditUserActivity.
            if (UserLoginInfo.getInstance().getSex() == 2) {
                context.startActivity(new Intent(getContext(), TaskScheduleActivity.class));
            } else {
                context.startActivity(new Intent(getContext(), EditUserActivity.class));
            }
            // The activity is started before dismiss, through the context passed to the
            // constructor.
            dismiss();
        });
    }

}
