/*
 * Builds its layout in code: a vertical LinearLayout holding the share text and two tappable text
 * rows. Both rows act on the same text, read from data once at construction. Copy puts the text on
 * the clipboard under the label "invite" and toasts. Share wraps it in an ACTION_SEND chooser.
 * Either action dismisses the dialog afterwards.
 */
package com.qy.viso.me.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.http.InvitationShareResponse;

import app.util.AppUtils;

/**
 * Invite-friends sheet of the H5 invite page: shows the invitation text from /invite/get
 * (shareCfg) and lets the user copy it or hand it to another app through the system share sheet.
 */
public class InviteShareDialog extends Dialog {

    public InviteShareDialog(final Activity activity, InvitationShareResponse.Data data) {
        super(activity);
        final String text = data.getShareCfg();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels, used for the root padding and for each button's padding; e.g.
        // a density of 2.0 gives 32px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView content = new TextView(activity);
        content.setText(text);
        root.addView(content);
        TextView copy = button(activity, R.string.me_invite_copy, pad);
        copy.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("invite", text));
            AppUtils.showToast(R.string.me_copied);
            dismiss();
        });
        TextView share = button(activity, R.string.me_invite_share, pad);
        share.setOnClickListener(v -> {
            // A chooser lets the user pick the target app each time rather than going straight to
            // a remembered default.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.me_invite_share)));
            dismiss();
        });
        root.addView(copy);
        root.addView(share);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    /**
     * A plain centred TextView serves as a button. text is a string resource id, not literal text.
     */
    private static TextView button(Activity activity, int text, int pad) {
        TextView b = new TextView(activity);
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setPadding(pad, pad, pad, pad);
        return b;
    }
}
