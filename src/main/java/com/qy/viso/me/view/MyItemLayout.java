package com.qy.viso.me.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.moko.R;

/**
 * One row of a settings menu: a title on the left, an optional tip text and a right image (an
 * arrow, or an on/off switch whose taps go to setRightImgClick).
 */
public class MyItemLayout extends LinearLayout {
    /** Tip style: a call to action (e.g. "unbound"), shown in the accent colour. */
    public static final int TIPS_PROMPT = 2;
    /** Tip style: a bound value (account, email), shown without the arrow. */
    public static final int TIPS_BOUND = 4;

    private final TextView titleView;
    private final TextView tipsView;
    private final ImageView rightImg;

    public MyItemLayout(Context context) {
        this(context, null);
    }

    public MyItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(15);
        tipsView = new TextView(context);
        tipsView.setTextColor(0xFF999999);
        tipsView.setTextSize(13);
        tipsView.setVisibility(GONE);
        rightImg = new ImageView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyItemLayout);
            titleView.setText(a.getString(R.styleable.MyItemLayout_itemTitle));
            Drawable img = a.getDrawable(R.styleable.MyItemLayout_itemRightImg);
            if (img != null) {
                rightImg.setImageDrawable(img);
            }
            a.recycle();
        }
    }

    public void setTextTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the tip text in the given style (TIPS_PROMPT, TIPS_BOUND, or 0 for plain). */
    public void setRightTips(int style, String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(tips == null || tips.isEmpty() ? GONE : VISIBLE);
        tipsView.setTextColor(style == TIPS_PROMPT ? 0xFFFF5A7D : 0xFF999999);
        rightImg.setVisibility(style == TIPS_BOUND ? GONE : VISIBLE);
    }

    public void setRightImg(Drawable drawable) {
        rightImg.setImageDrawable(drawable);
        rightImg.setVisibility(VISIBLE);
    }

    public void setRightImgClick(OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }
}
