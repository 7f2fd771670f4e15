package spans;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import core.AppContext;
import emojis.Emoji;
import emojis.EmojiRepository;

/**
 * Draws the emoji of the repository's set inside text as image spans of a given size; an emoji
 * without art stays its character.
 */
public final class EmojiSpanner {

    private EmojiSpanner() {
    }

    /** A span that marks one emoji, so a later pass can tell its own spans apart. */
    static final class EmojiSpan extends ImageSpan {
        EmojiSpan(Drawable drawable) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }

    /** Copies the text and draws its emoji at the given size in pixels. */
    public static CharSequence buildSpanned(CharSequence text, float size) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        applySpans(builder, size);
        return builder;
    }

    /** Replaces the text's emoji spans with fresh ones of the given size in pixels. */
    public static void applySpans(Spannable text, float size) {
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        int px = Math.round(size);
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int end = i + Character.charCount(codePoint);
            Emoji emoji = EmojiRepository.find(codePoint);
            if (emoji != null && emoji.getResId() != 0) {
                Drawable drawable = ContextCompat.getDrawable(AppContext.getContext(), emoji.getResId());
                if (drawable != null) {
                    drawable = drawable.mutate();
                    drawable.setBounds(0, 0, px, px);
                    text.setSpan(new EmojiSpan(drawable), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i = end;
        }
    }
}
