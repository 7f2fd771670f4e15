package com.qy.viso.settings.activity;

import com.chat.moko.R;

/**
 * Anti-disturb: one switch that keeps chat messages from disturbing the user, kept in the
 * "setting_prevent" preference (status "0" turns a setting on, "1" off, as on the push settings screen).
 */
public class AntiDisturbActivity extends PushSettingSwitchActivity {
    /** The /pushsetting/set type of the chat do-not-disturb setting. */
    static final int TYPE_IM_DND = 4;
    static final String KEY = "setting_prevent";

    public AntiDisturbActivity() {
        super(R.string.me_title_anti_disturb, R.string.me_item_anti_disturb, TYPE_IM_DND, KEY, "0", "1");
    }
}
