package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chat.moko.R;

/**
 * Reward of the daily log-in bonus (/event/daily_login_bonus): the reward icon, what was given
 * and a tip line (hidden when empty). Any button closes it.
 */
public class DailyLoginRewardDialog extends Dialog {

    public DailyLoginRewardDialog(Context context, String icon, String content, String tips) {
        super(context, R.style.msDialogTheme);
        setContentView(R.layout.dialog_daily_login_reward);
        ImageView iconView = findViewById(R.id.dialog_daily_reward_icon);
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(context).load(icon).into(iconView);
        }
        ((TextView) findViewById(R.id.dialog_daily_reward_content)).setText(content);
        TextView tipsView = findViewById(R.id.dialog_daily_reward_tips);
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        findViewById(R.id.dialog_daily_reward_ok).setOnClickListener(v -> dismiss());
    }
}
