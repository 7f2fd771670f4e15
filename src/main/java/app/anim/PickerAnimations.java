/*
 * Maps a gravity and direction to a slide animation resource. It returns -1 for any gravity not
 * exactly equal to BOTTOM, including BOTTOM combined with other flags.
 */
package app.anim;

import android.view.Gravity;

import com.chat.moko.R;

public abstract class PickerAnimations {
    public static int getPickerAnimation(int gravity, boolean isIn) {
        if (gravity == Gravity.BOTTOM) {//show and dismiss animation
            return isIn ? R.anim.pickerview_slide_in_bottom : R.anim.pickerview_slide_out_bottom;
        }
        return -1;
    }
}
