/*
 * Lays out two TextViews in a horizontal LinearLayout built in code. The key is set once from the
 * XML attribute; the value changes only through setValueText. The value takes all width left over
 * by the key (width 0, weight 1) and is right-aligned, with the arrow drawable after it.
 */
package com.qy.viso.me.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * One editable row of the edit-profile screen: the field name (basicKey attribute) on the left,
 * the current value and an arrow on the right; the screen opens the field's editor on a tap.
 */
public class UserBasicInfoKVView extends LinearLayout {
    private final TextView keyView;
    private final TextView valueView;

    public UserBasicInfoKVView(Context context) {
        this(context, null);
    }

    public UserBasicInfoKVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels, applied on all four sides of the row.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        keyView = new TextView(context);
        keyView.setTextColor(0xFF333333);
        keyView.setTextSize(15);
        valueView = new TextView(context);
        valueView.setTextColor(0xFF999999);
        valueView.setTextSize(14);
        valueView.setGravity(Gravity.END);
        // The arrow is a compound drawable at the end of the value text, so it needs no separate
        // view and stays at the row's right edge.
        valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.me_item_arrow, 0);
        addView(keyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Without attributes (built from code) the key stays empty, since no other method sets it.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserBasicInfoKVView);
            keyView.setText(a.getString(R.styleable.UserBasicInfoKVView_basicKey));
            // The TypedArray is recycled right after reading, as the framework requires.
            a.recycle();
        }
    }

    public void setValueText(String value) {
        valueView.setText(value);
    }
}
