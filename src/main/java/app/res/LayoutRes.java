/*
 * Holds int aliases for layout resource ids from the generated R.layout class, each named like its
 * layout. It is abstract with only static fields, matching IdRes for layouts.
 */
package app.res;

import com.chat.moko.R;

public abstract class LayoutRes {

    /**
     * A layout missing from R.layout stops this class from compiling, so removing a layout means
     * removing its alias here.
     */
    public static final int brvah_quick_view_load_more = R.layout.brvah_quick_view_load_more;

    public static final int custom_dialog  = R.layout.custom_dialog;

    public static final int notification_action = R.layout.notification_action;

    public static final int notification_action_tombstone = R.layout.notification_action_tombstone;

    public static final int notification_template_custom_big = R.layout.notification_template_custom_big;

    public static final int notification_template_icon_group = R.layout.notification_template_icon_group;

    public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;

    public static final int notification_template_part_time = R.layout.notification_template_part_time;
}
