/*
 * Text field that re-applies emoji spans to its content after every edit, so typed or pasted emoji
 * are drawn at 1.2 times the current text size.
 */
package com.qy.viso.msg.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import spans.EmojiSpanner;

public class MokoEmojiEditText extends AppCompatEditText {

    public MokoEmojiEditText(Context context) {
        super(context);
        addEmojiWatcher();
    }

    public MokoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiWatcher();
    }

    public MokoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiWatcher();
    }

    private void addEmojiWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The size is read at each edit, so a change of text size only reaches the spans
                // on the next edit.
                EmojiSpanner.applySpans(s, getTextSize() * 1.2f);
            }
        });
    }
}
