package tips;

import android.app.Dialog;
import android.content.Context;

import com.chat.moko.R;

/**
 * The publishing tips shown on the publish screen (on its first two visits, and from its tips
 * button): which moments get recommended. The button closes it.
 */
public class TipsDialog extends Dialog {

    public TipsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_posts_tips);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.posts_tips_ok).setOnClickListener(v -> dismiss());
    }
}
