/*
 * Shows a centred dialog built from an IntimacyResponse.Intimacy: a title with the reached level,
 * the points still needed for the next level, and captions for an audio button and a video button.
 * initView inflates the layout and wires the close view, a help link and a contact-list link.
 * bindData then fills the text, and callers attach the audio and video actions with the chained
 * setters. Which caption source is used depends on the sex value of the logged-in user from
 * UserLoginInfo.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.chat.JumpRouter;
import app.locale.LanguageManager;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.IntimacyResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.msg.activity.ContactListActivity;

import java.lang.ref.WeakReference;

public class IntimacyDialog extends Dialog implements View.OnClickListener {

    private View closeView;
    private View audioButton;
    private View videoButton;

    private TextView titleView;
    private TextView tipsView;
    private TextView audioButtonContent;
    private TextView videoButtonContent;
    private TextView whatIsView;
    private TextView lookView;

    public IntimacyDialog(Context context, IntimacyResponse.Intimacy intimacy) {
        super(context, R.style.msDialogTheme);
        initView();
        bindData(intimacy);
    }

    private void initView() {

        Window window = getWindow();
        if (window == null) return;

        window.setContentView(R.layout.dialog_intimacy);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        closeView = findViewById(R.id.dialog_intimacy_close);
        closeView.setOnClickListener(this);

        titleView = findViewById(R.id.dialog_intimacy_title);
        tipsView = findViewById(R.id.dialog_intimacy_tips);

        audioButton = findViewById(R.id.dialog_intimacy_audio_btn);
        videoButton = findViewById(R.id.dialog_intimacy_video_btn);

        audioButtonContent = findViewById(R.id.dialog_intimacy_audio_btn_content);
        videoButtonContent = findViewById(R.id.dialog_intimacy_video_btn_content);

        whatIsView = findViewById(R.id.dialog_intimacy_bottom_what_is);
        lookView = findViewById(R.id.dialog_intimacy_bottom_look);

        // A transparent window background lets the layout's own shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        whatIsView.setOnClickListener(v -> {
            // Opens the level_intimacy help page through JumpRouter's "webview" action, handing
            // over the dialog's context wrapped in a WeakReference.
            JumpRouter.jumpByAction(new WeakReference<>(getContext()), "webview", ApiDomains.buildApiUrl("/h5/help/level_intimacy"));
        });

        lookView.setOnClickListener(v -> {
            // Starts ContactListActivity from the dialog's context; this listener does not dismiss
            // the dialog.
            Intent intent = new Intent(getContext(), ContactListActivity.class);
            getContext().startActivity(intent);
        });
    }

    public void bindData(IntimacyResponse.Intimacy intimacy) {

        // A null intimacy leaves the title, tips and captions as laid out; only the what-is label
        // below is still set.
        if (intimacy != null) {
            titleView.setText(Html.fromHtml(getContext().getString(R.string.secret_friend_congratulations_upgrade, intimacy.getLevel())));
            // Points still needed for the next level: a nextscore of 500 and a score of 320 give
            // 180.
            int intimacyInterpolation = intimacy.getNextscore() - intimacy.getScore();
            // The same format string gets its two arguments in opposite order. English passes the
            // point gap first and the next level second, and every other language passes the next
            // level first.
            if (LanguageManager.getInstance().isEnglish()) {
                tipsView.setText(Html.fromHtml(getContext().getString(R.string.secret_friend_upgrade_interpolation, intimacyInterpolation, intimacy.getNextlevel())));
            } else {
                tipsView.setText(Html.fromHtml(getContext().getString(R.string.secret_friend_upgrade_interpolation, intimacy.getNextlevel(), intimacyInterpolation)));
            }
            String videoContent;
            String audioContent;
            // A sex value of 2 takes the captions from getBean(), and any other value takes them
            // from getPrice(). If the chosen source is null, both captions are blanked.
            if (UserLoginInfo.getInstance().getSex() == 2) {
                if (intimacy.getBean() != null) {
                    videoContent = intimacy.getBean().getLive_txt();
                    audioContent = intimacy.getBean().getVoice_txt();
                    videoButtonContent.setText(videoContent);
                    audioButtonContent.setText(audioContent);
                } else {
                    videoButtonContent.setText("");
                    audioButtonContent.setText("");
                }
            } else {
                if (intimacy.getPrice() != null) {
                    videoContent = intimacy.getPrice().getLive_txt();
                    audioContent = intimacy.getPrice().getVoice_txt();
                    videoButtonContent.setText(videoContent);
                    audioButtonContent.setText(audioContent);
                } else {
                    videoButtonContent.setText("");
                    audioButtonContent.setText("");
                }
            }
        }

        // Set whether or not intimacy was null.
        whatIsView.setText(getContext().getString(R.string.secret_friend_what_is));
    }

    /**
     * Returns this so the audio and video setters can be chained after construction. These buttons
     * don't dismiss the dialog unless the given listener does.
     */
    public IntimacyDialog setAudioClickListener(View.OnClickListener listener) {
        audioButton.setOnClickListener(listener);
        return this;
    }

    public IntimacyDialog setVideoClickListener(View.OnClickListener listener) {
        videoButton.setOnClickListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_intimacy_close) {
            dismiss();
        }
    }
}
