/*
 * Builds the options sheet of one post from a single layout, showing either the actions for
 * another user's post or the action for one's own. Every tap goes through this dialog's own
 * onClick, so one outside listener set with setOnOptionClickListener handles all three rows. When
 * no listener is set, a tap only closes the dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

/**
 * The options of one post: block and report for another user's post, delete for one's own. Taps
 * go to the listener set with setOnOptionClickListener, which tells them apart by view id.
 */
public class OptionsDialog extends Dialog implements View.OnClickListener {
    private final View blockView;
    private final View reportView;
    private final View deleteView;
    private View.OnClickListener optionClickListener;

    public OptionsDialog(Context context, String uid) {
        super(context);
        setContentView(R.layout.dynamic_options_dialog);
        setCanceledOnTouchOutside(true);
        blockView = findViewById(R.id.dialog_dynamic_item_options_noun);
        reportView = findViewById(R.id.dialog_dynamic_item_options_report);
        deleteView = findViewById(R.id.dialog_dynamic_item_options_delete);
        // The three visibilities below are complementary: an own post shows only delete, any other
        // post shows only block and report.
        boolean own = UserLoginInfo.getInstance().isSelf(uid);
        blockView.setVisibility(own ? View.GONE : View.VISIBLE);
        reportView.setVisibility(own ? View.GONE : View.VISIBLE);
        deleteView.setVisibility(own ? View.VISIBLE : View.GONE);
        blockView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public void setOnOptionClickListener(View.OnClickListener listener) {
        this.optionClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With a listener set, the dialog stays open after a tap, so the listener must call
        // dismiss itself if the sheet should close.
        if (optionClickListener != null) {
            optionClickListener.onClick(v);
        } else {
            dismiss();
        }
    }
}
