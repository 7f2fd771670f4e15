/*
 * Builds a key/value row in code: the key is fixed from XML, while the value and the long-press
 * copy are set at run time. setValueStr also makes the row visible, so a row hidden while it has
 * no value reappears once one arrives. Copying uses the key's text as the clip label and the
 * value's text as the content.
 */
package com.qy.viso.me.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

import app.util.AppUtils;

/**
 * One "key: value" row of a user's profile data. The key comes from the kvKey attribute; a
 * copyable row puts its value on the clipboard on a long press.
 */
public class UserInfoKVView extends LinearLayout {
    private final TextView keyView;
    private final TextView valueView;

    public UserInfoKVView(Context context) {
        this(context, null);
    }

    public UserInfoKVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        keyView = new TextView(context);
        keyView.setTextColor(0xFF999999);
        keyView.setTextSize(14);
        valueView = new TextView(context);
        valueView.setTextColor(0xFF333333);
        valueView.setTextSize(14);
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        // A 12dp gap between key and value, converted to pixels.
        valueParams.leftMargin = (int) (12 * context.getResources().getDisplayMetrics().density);
        addView(keyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, valueParams);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserInfoKVView);
            keyView.setText(a.getString(R.styleable.UserInfoKVView_kvKey));
            a.recycle();
        }
    }

    public void setValueStr(String value) {
        valueView.setText(value);
        // Shows the row for any value, an empty string included.
        setVisibility(VISIBLE);
    }

    public void setCopyable(boolean copyable) {
        // Turning copy off clears both the listener and the long-click flag, so a long press no
        // longer copies or consumes the event.
        if (!copyable) {
            setOnLongClickListener(null);
            setLongClickable(false);
            return;
        }
        // setOnLongClickListener also makes the view long-clickable, so no separate flag is set
        // here.
        setOnLongClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Both texts are read at press time, so a value changed after setup is what gets
            // copied.
            cm.setPrimaryClip(ClipData.newPlainText(keyView.getText(), valueView.getText()));
            AppUtils.showToastRes(R.string.me_copied);
            // Returning true consumes the long press, so no further long-click handling follows.
            return true;
        });
    }
}
