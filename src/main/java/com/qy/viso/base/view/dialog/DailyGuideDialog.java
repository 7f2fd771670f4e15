package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chat.moko.R;

/**
 * Daily guide layer of /event/daily_guide_layer: points the user at the daily tasks. "Go" hands
 * the "task" action to the screen that showed it; the caller makes it modal.
 */
public class DailyGuideDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    public DailyGuideDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setContentView(R.layout.dialog_daily_guide);
        findViewById(R.id.dialog_daily_guide_go).setOnClickListener(this);
        findViewById(R.id.dialog_daily_guide_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_daily_guide_go) {
            Intent intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("jump_key", "task");
            context.startActivity(intent);
        }
        dismiss();
    }
}
