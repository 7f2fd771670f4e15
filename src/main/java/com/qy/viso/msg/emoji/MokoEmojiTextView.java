/*
 * Text view whose setEmojiText builds emoji spans sized from the text size times a ratio, which
 * defaults to 1.0.
 */
package com.qy.viso.msg.emoji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import spans.EmojiSpanner;

public class MokoEmojiTextView extends AppCompatTextView {

    private float emojiSizeRatio = 1.0f;

    public MokoEmojiTextView(Context context) {
        super(context);
    }

    public MokoEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MokoEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEmojiText(CharSequence text) {
        setText(EmojiSpanner.buildSpanned(text, getTextSize() * emojiSizeRatio));
    }

    /**
     * Affects only later setEmojiText calls; text already set keeps its span size.
     */
    public void setUnicodeEmojiSpanSizeRatio(float ratio) {
        emojiSizeRatio = ratio;
    }
}
