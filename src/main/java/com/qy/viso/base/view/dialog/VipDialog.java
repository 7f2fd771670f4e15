package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.CheckVipV2Bean;

/**
 * VIP reminder of /dialog/checkVipV2: shows the server's title and message; the open button
 * hands the "vip" action to the screen that showed the dialog (the main screen routes it by its
 * jump_key), the close button only dismisses.
 */
public class VipDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    public VipDialog(Context context, CheckVipV2Bean bean) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_vip_v2);
        TextView title = findViewById(R.id.dialog_vip_title);
        if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
            title.setText(bean.getTitle());
        }
        ((TextView) findViewById(R.id.dialog_vip_msg)).setText(bean == null ? "" : bean.getMsg());
        findViewById(R.id.dialog_vip_open).setOnClickListener(this);
        findViewById(R.id.dialog_vip_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_vip_open) {
            Intent intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("jump_key", "vip");
            context.startActivity(intent);
        }
        dismiss();
    }
}
