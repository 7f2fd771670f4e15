package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * Explains the video match screen the first time a host opens it (the screen keeps the "shown"
 * flag); OK closes it.
 */
public class MatchTipsDialog extends Dialog {

    public MatchTipsDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_match_tips);
        ((TextView) findViewById(R.id.match_tips_text)).setText(R.string.match_tips_text);
        findViewById(R.id.match_tips_ok).setOnClickListener(v -> dismiss());
    }
}
