package bind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chat.moko.R;

/**
 * Asks the user to bind a phone number (a reward needs it, /dialog code 9). The bind button runs
 * the listener the caller set; without one it hands the "bind_phone" action to the screen that
 * showed the dialog. "Later" only dismisses.
 */
public class BindPromptDialog extends Dialog {

    private final Context context;
    private View.OnClickListener onBindClickListener;

    public BindPromptDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_bind_prompt);
        findViewById(R.id.dialog_bind_prompt_bind).setOnClickListener(v -> {
            if (onBindClickListener != null) {
                onBindClickListener.onClick(v);
                return;
            }
            Intent intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("jump_key", "bind_phone");
            context.startActivity(intent);
            dismiss();
        });
        findViewById(R.id.dialog_bind_prompt_later).setOnClickListener(v -> dismiss());
    }

    public void setOnBindClickListener(View.OnClickListener listener) {
        this.onBindClickListener = listener;
    }
}
