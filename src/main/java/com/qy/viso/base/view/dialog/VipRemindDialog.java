/*
 * Fills the reminder layout from a CfgResource. The title and button text replace the layout
 * defaults only when non-empty, and the message is set whenever data is present. The expiry line
 * is hidden when empty; with null data the layout defaults all stay. Renew and close share
 * onClick: renew restarts the showing screen's own class with SINGLE_TOP and jump_key "vip", and
 * both then dismiss.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.CfgResourceResponse;

/**
 * VIP expiry reminder of /dialog/checkVip (shown when isRemind is "1"): the server's title,
 * message and expiry time, with a renew button that hands the "vip" action to the screen that
 * showed it.
 */
public class VipRemindDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    public VipRemindDialog(Context context, CfgResourceResponse.CfgResource data) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_vip_remind);
        if (data != null) {
            if (!TextUtils.isEmpty(data.getTitle())) {
                ((TextView) findViewById(R.id.dialog_vip_remind_title)).setText(data.getTitle());
            }
            ((TextView) findViewById(R.id.dialog_vip_remind_msg)).setText(data.getMsg());
            TextView expire = findViewById(R.id.dialog_vip_remind_expire);
            // An empty or null expiry time hides the row instead of leaving a blank line.
            expire.setVisibility(TextUtils.isEmpty(data.getExpireTime()) ? View.GONE : View.VISIBLE);
            expire.setText(data.getExpireTime());
            if (!TextUtils.isEmpty(data.getBtnTxt())) {
                ((TextView) findViewById(R.id.dialog_vip_remind_renew)).setText(data.getBtnTxt());
            }
        }
        findViewById(R.id.dialog_vip_remind_renew).setOnClickListener(this);
        findViewById(R.id.dialog_vip_remind_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_vip_remind_renew) {
            Intent intent = new Intent(context, context.getClass());
            // If that screen is already on top of its task, it receives the intent itself rather
            // than a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("jump_key", "vip");
            context.startActivity(intent);
        }
        dismiss();
    }
}
