package com.qy.viso.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.TypefaceManager;

/**
 * TextView drawn in the app's default typeface (TypefaceManager.defaultTypeface), keeping the
 * bold or italic style set in the layout.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface current = getTypeface();
        setTypeface(TypefaceManager.defaultTypeface, current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
