/*
 * Bottom-style confirmation dialog that clears the stored chat record of one session. Its width is
 * taken from ScreenMetrics when built, and its own onClick handles both buttons: cancel just
 * closes, while confirm closes and then clears the record for the sessionId given to the
 * constructor.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.msg.session.SessionHelper;

import app.util.AppUtils;
import app.util.ScreenMetrics;

public class ClearRecordDialog extends Dialog implements View.OnClickListener {

    private Window window;
    private Button closeBtn;
    private TextView clearRecordBtn;
    private Context context;
    private String sessionId;

    public ClearRecordDialog(Context context, String sessionId) {
        super(context, R.style.DialogStyleBottom);
        this.context = context;
        this.sessionId = sessionId;
        initialPopupWindow();
    }

    private void initialPopupWindow() {
        window = this.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_chat_clear_record);

            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is ScreenMetrics.screenWidth truncated to int; height wraps the content.
            lp.width = (int) ScreenMetrics.screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度 自适应
            window.setAttributes(lp);

            closeBtn = findViewById(R.id.dialog_chat_clear_record_cancel);
            clearRecordBtn = findViewById(R.id.dialog_chat_clear_record);
            closeBtn.setOnClickListener(this);
            clearRecordBtn.setOnClickListener(this);
        }
    }

    /**
     * Clears through SessionHelper for the stored sessionId and then shows the success toast.
     */
    private void clear() {
        SessionHelper.clearChatRecord(sessionId);
        AppUtils.showToast(R.string.option_successful);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; a tap on any other view does nothing.
        int id = v.getId();
        if (id == R.id.dialog_chat_clear_record_cancel) {
            dismiss();
        } else if (id == R.id.dialog_chat_clear_record) {
            dismiss();
            clear();
        }
    }
}
