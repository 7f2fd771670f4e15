/*
 * Shows a centred dialog with a transparent window background, filled from one string: the first
 * line becomes the title and the rest becomes the tips text. The constructor runs initView before
 * setContent, so the text views exist when the text is set. Tapping the close view dismisses the
 * dialog, and so does any exception thrown while the text is filled in.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chat.moko.R;

public class AnchorLevelDialog extends Dialog implements View.OnClickListener {

    private View closeView;
    private TextView titleView;
    private TextView tipsView;

    public AnchorLevelDialog(Context context, String content) {
        super(context, R.style.msDialogTheme);
        initView();
        setContent(content);
    }

    /**
     * Returns before any view lookup if the dialog has no window, so every view field stays null.
     */
    private void initView() {

        Window window = getWindow();
        if (window == null) return;

        window.setContentView(R.layout.dialog_anchor_level);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        closeView = findViewById(R.id.dialog_intimacy_close);
        closeView.setOnClickListener(this);

        titleView = findViewById(R.id.dialog_intimacy_title);
        tipsView = findViewById(R.id.dialog_intimacy_tips);

        // A transparent window background lets the layout's own shape show without the theme's
        // frame around it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setContent(String content) {
        try {
            // Null or empty content leaves both text views with whatever the layout put there.
            if (!TextUtils.isEmpty(content)) {
                String[] split = content.split("\n");
                titleView.setText(split[0]);
                if (split.length > 1) {
                    // Tips keep everything after the first line, including the line break that
                    // ended it: for "Level 3\nKeep going\nMore" the title is "Level 3" and the
                    // tips are "\nKeep going\nMore". With a single line, the tips view is not
                    // touched.
                    tipsView.setText(content.substring(split[0].length()));
                }
            }
        } catch (Exception e) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_intimacy_close) {
            dismiss();
        }
    }
}
