package dialog;

import android.app.Dialog;
import android.content.Context;
<<<<<<< HEAD
import android.os.Bundle;
=======
>>>>>>> live
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;

/**
<<<<<<< HEAD
 * Asks for a room's password. Submit hands the typed text to the submit listener, which checks it
 * and closes the dialog; an empty entry is not submitted.
 */
public class PasswordDialog extends Dialog {

=======
 * Asks for a room password. The confirm button hands the typed password to the submit listener
 * (the caller closes the dialog and lets the server check it); an empty entry is not submitted.
 * Cancel only dismisses.
 */
public class PasswordDialog extends Dialog {

    /** Receives the typed password. */
>>>>>>> live
    public interface PasswordSubmitListener {
        void onSucess(String password);
    }

<<<<<<< HEAD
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
=======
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
>>>>>>> live
        });
    }

    @Override
<<<<<<< HEAD
    public void setTitle(CharSequence text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setSubmitListener(PasswordSubmitListener listener) {
        submitListener = listener;
=======
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubmitListener(PasswordSubmitListener listener) {
        this.submitListener = listener;
>>>>>>> live
    }
}
