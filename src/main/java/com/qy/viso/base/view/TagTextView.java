/*
 * Builds a single-line, centred, white 10 sp tag with a translucent black rounded background and
 * LinearLayout params, all in code. Long text is cut with an ellipsis at the end, and the params
 * expect a LinearLayout parent.
 */
package com.qy.viso.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small rounded skill tag added in a row of tags. leftMarginDp separates it from the tag before
 * (0 for the first one).
 */
public class TagTextView extends AppCompatTextView {

    public TagTextView(Context context, String text, int leftMarginDp) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        // Padding is 6 dp across and 2 dp up and down, rounded to pixels: at density 2 that is 12
        // and 4 px.
        int h = Math.round(6 * density);
        int v = Math.round(2 * density);
        setPadding(h, v, h, v);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(8 * density);
        background.setColor(0x66000000);
        setBackground(background);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is converted to pixels, so 5 dp at density 3 becomes 15 px.
        params.leftMargin = Math.round(leftMarginDp * density);
        setLayoutParams(params);
    }
}
