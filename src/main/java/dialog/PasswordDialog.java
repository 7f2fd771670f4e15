package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * Asks for a room password. The confirm button hands the typed password to the submit listener
 * (the caller closes the dialog and lets the server check it); an empty entry is not submitted.
 * Cancel only dismisses.
 */
public class PasswordDialog extends Dialog {

    /** Receives the typed password. */
    public interface PasswordSubmitListener {
        void onSucess(String password);
    }

    private final TextView titleView;
    private final EditText input;
    private PasswordSubmitListener submitListener;

    public PasswordDialog(Context context) {
        super(context, R.style.msDialogTheme);
        setContentView(R.layout.dialog_room_password);
        titleView = findViewById(R.id.dialog_room_password_title);
        input = findViewById(R.id.dialog_room_password_input);
        findViewById(R.id.dialog_room_password_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_room_password_ok).setOnClickListener(v -> {
            String password = input.getText().toString().trim();
            if (TextUtils.isEmpty(password) || submitListener == null) {
                return;
            }
            submitListener.onSucess(password);
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubmitListener(PasswordSubmitListener listener) {
        this.submitListener = listener;
    }
}
