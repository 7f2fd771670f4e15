/*
 * Shows a full-width panel at the bottom of the screen with an unread-clearing button, a
 * list-clearing button and a close button. The constructor decides which of the two action buttons
 * stay visible, along with the divider next to each. The caller then passes one click listener for
 * both actions to setClickListener, while the close button only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.chat.moko.R;

public class ClearListDialog extends Dialog {
    private Window window;
    private Button unreadButton;
    private Button listButton;
    private Button closeButton;

    public ClearListDialog(Context context) {
        super(context, R.style.DialogStyleBottom);
        initialPopupWindow(context, 0);
    }

    public ClearListDialog(Context context, int clearType) {
        super(context, R.style.DialogStyleBottom);
        initialPopupWindow(context, clearType);
    }

    /**
     * clearType 1 hides the list button and dialog_line2, and 2 hides the unread button and
     * dialog_line1; 0, as passed by the one-argument constructor, or any other value keeps both
     * visible.
     */
    private void initialPopupWindow(Context context, int clearType) {
        window = this.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_im_clear_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度满屏
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            unreadButton = findViewById(R.id.dialog_clear_unread_btn);
            listButton = findViewById(R.id.dialog_clear_list_btn);
            if (clearType == 1) {
                listButton.setVisibility(View.GONE);
                findViewById(R.id.dialog_line2).setVisibility(View.GONE);
            } else if (clearType == 2) {
                unreadButton.setVisibility(View.GONE);
                findViewById(R.id.dialog_line1).setVisibility(View.GONE);
            }
            closeButton = findViewById(R.id.dialog_close_btn);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Call after construction. The same listener is set on both action buttons, so it must check
     * the tapped view to know which action was chosen, and nothing here dismisses the dialog after
     * an action tap.
     */
    public void setClickListener(View.OnClickListener l) {
        unreadButton.setOnClickListener(l);
        listButton.setOnClickListener(l);
    }
}
