package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * Asks for a room's password. Submit hands the typed text to the submit listener, which checks it
 * and closes the dialog; an empty entry is not submitted.
 */
public class PasswordDialog extends Dialog {

    public interface PasswordSubmitListener {
        void onSucess(String password);
    }

    private PasswordSubmitListener submitListener;
    private CharSequence title;
    private TextView titleView;
    private EditText input;

    public PasswordDialog(Context context) {
        super(context, R.style.live_room_dialog_center_in_window);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_password_dialog);
        titleView = findViewById(R.id.live_password_title);
        input = findViewById(R.id.live_password_input);
        if (title != null) {
            titleView.setText(title);
        }
        findViewById(R.id.live_password_cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.live_password_ok).setOnClickListener(v -> {
            String password = input.getText().toString().trim();
            if (!TextUtils.isEmpty(password) && submitListener != null) {
                submitListener.onSucess(password);
            }
        });
    }

    @Override
    public void setTitle(CharSequence text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setSubmitListener(PasswordSubmitListener listener) {
        submitListener = listener;
    }
}
