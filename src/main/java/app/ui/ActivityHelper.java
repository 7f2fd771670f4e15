package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * Set-up shared by screens with the common title bar (top_title): the window title takes the
 * bar's text, so the recents list and accessibility name the screen as the user sees it.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void setup(Activity activity) {
        View title = activity.findViewById(R.id.top_title);
        if (title instanceof TextView) {
            activity.setTitle(((TextView) title).getText());
        }
    }
}
