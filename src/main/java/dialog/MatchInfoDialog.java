package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.GirlVideoMatchStartResponse;

/**
 * Shown when the server does not let the host start matching yet (start_live state 0): the
 * server's reason, and OK to close.
 */
public class MatchInfoDialog extends Dialog {

    public MatchInfoDialog(Activity activity, GirlVideoMatchStartResponse.Data data) {
        super(activity);
        setContentView(R.layout.dialog_match_info);
        TextView text = findViewById(R.id.match_info_text);
        if (TextUtils.isEmpty(data.getInfo())) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(data.getInfo());
        }
        findViewById(R.id.match_info_ok).setOnClickListener(v -> dismiss());
    }
}
