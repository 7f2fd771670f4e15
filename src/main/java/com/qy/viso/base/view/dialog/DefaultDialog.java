/*
 * Builds a general-purpose dialog in builder style: each setter returns the dialog so the message,
 * content and buttons can be chained before show. Adding content or a button makes the matching
 * area visible, and the divider between the buttons appears once both buttons are visible. Added
 * content is sized to a width derived from the same value as the window width, minus 90 dp, and
 * each new content view replaces the previous one.
 */
package com.qy.viso.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

import app.util.SentinelValues;

public class DefaultDialog extends Dialog {
    private Button positiveButton, negativeButton;
    /**
     * positiveButton和negativeButton之间的分割线
     */
    private View bottomLine, buttonLine;
    /** 消息layout */
    private LinearLayout contentLayout, bottomLayout = null;
    private ImageView topImage;

    /** 上下文 */
    private Context context = null;
    private Window window;
    private DisplayMetrics displayMetrics = null;
    private LayoutInflater inflater = null;
    /**
     * Shared by the content and bottom layouts: full parent width, wrapping height.
     */
    private LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Pixel width given to views added through addContent.
     */
    private int contentWidth;

    public DefaultDialog(Context context) {
        super(context, R.style.msDialogTheme);
        init(context, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void init(Context context, int width, int height) {
        window = this.getWindow();
        // The fullscreen flag keeps the status bar hidden while this dialog's window is in front.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.dialog_default);

        this.context = context;

        // The display density read here converts the 90 dp content margin into pixels.
        displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) SentinelValues.unsetD;
        // Takes 90 dp in pixels off the window width value: at density 3 that is 270 px, at
        // density 2 it is 180 px.
        contentWidth = (int) (SentinelValues.unsetD - 90 * displayMetrics.density);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        inflater = LayoutInflater.from(context);

        contentLayout = (LinearLayout) findViewById(R.id.dialog_content_main);
        contentLayout.setLayoutParams(contentParams);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        buttonLine = findViewById(R.id.dialog_button_line);
        bottomLine = findViewById(R.id.dialog_bottom_line);

        bottomLayout = (LinearLayout) findViewById(R.id.dialog_bottom);
        bottomLayout.setLayoutParams(contentParams);

        topImage = (ImageView) findViewById(R.id.dialog_top_img);
    }

    /**
     * 设置内容消息
     */
    public DefaultDialog setMessage(CharSequence message) {
        // Inflated with no parent, so the root of dialog_textview gets its size from addContent's
        // layout params.
        TextView textview = (TextView) inflater.inflate(
                R.layout.dialog_textview, null);
        textview.setText(message);

        addContent(textview);
        return this;
    }

    public DefaultDialog setNegativeButton(final int textId, final android.view.View.OnClickListener listener) {
        negativeButton.setText(textId);
        showNegativeButton(listener);
        return this;
    }

    /**
     * Shows the button and the bottom bar and replaces the click listener. No dismiss is added, so
     * a listener that should close the dialog must call dismiss itself.
     */
    public DefaultDialog showNegativeButton(final android.view.View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(listener);
        // The divider is turned on only if the other button is already visible. The same check in
        // showPositiveButton means that whichever button is shown second turns it on, in either
        // order.
        if (positiveButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public DefaultDialog setNegativeButton(final CharSequence text,final android.view.View.OnClickListener listener) {
        negativeButton.setText(text);
        showNegativeButton(listener);
        return this;
    }

    public DefaultDialog setPositiveButton(int textId, final android.view.View.OnClickListener listener) {
        positiveButton.setText(textId);
        showPositiveButton(listener);
        return this;
    }

    public DefaultDialog showPositiveButton(final android.view.View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        if (negativeButton.getVisibility() == View.VISIBLE) {
            buttonLine.setVisibility(View.VISIBLE);
        }
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public DefaultDialog setPositiveButton(CharSequence text, final android.view.View.OnClickListener listener) {
        positiveButton.setText(text);
        showPositiveButton(listener);
        return this;
    }

    public DefaultDialog addContent(View contentView) {
        // Wraps the view at contentWidth, so content stays narrower than the dialog window.
        addContentWithParams(contentView, new LinearLayout.LayoutParams(
                contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** 自定义消息框 */
    public DefaultDialog addContentWithParams(View contentView,
                                              LinearLayout.LayoutParams layoutParams) {
        contentLayout.setVisibility(View.VISIBLE);
        // Clearing first makes each call replace the content rather than add to it: setMessage
        // followed by addContent leaves only the second view.
        contentLayout.removeAllViews();
        contentLayout.addView(contentView, layoutParams);
        return this;
    }
}
