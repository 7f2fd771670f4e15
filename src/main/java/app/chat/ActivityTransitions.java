/*
 * Static helpers that give an activity switch its animation by passing a pair of anim resources to
 * overridePendingTransition, the entering animation first and the exiting one second, with
 * page_none holding the other side still. Each must be called right after startActivity or finish
 * to apply to that switch.
 */
package app.chat;

import android.app.Activity;

import com.chat.moko.R;

public abstract class ActivityTransitions {
    public static void fadeTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.page_alpha_in, R.anim.page_alpha_out);
    }

    public static void enterFromBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.page_slide_in_from_bottom, R.anim.page_none);
    }

    public static void enterFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.page_slide_in_from_right, R.anim.page_none);
    }

    public static void exitToBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.page_none, R.anim.page_slide_out_to_bottom);
    }

    public static void exitToRight(Activity activity) {
        activity.overridePendingTransition(R.anim.page_none, R.anim.page_slide_out_to_right);
    }
}
