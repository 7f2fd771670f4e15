/*
 * Turns plain text into spannable text in which the localized coin and gold words are replaced by
 * inline icons. Each icon is sized from the target TextView's text size, so icons scale with the
 * font. withCoinIcons scans the text once for each token. prefixIcon puts a single icon in front
 * of arbitrary text. setIconText applies the replaced text straight to the view.
 */
package compat.coin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.moko.R;

public abstract class CoinSpanHelper {
    /**
     * Icon height is the text size times this factor; for example, a 20px text size gives
     * round(23.0) = 23px.
     */
    private static final float ICON_SCALE = 1.15F;
    /**
     * U+FFFC is the Unicode object replacement character, a single char that the ImageSpan draws
     * over.
     */
    private static final String ICON_PLACEHOLDER = "\uFFFC";

    public static CharSequence withCoinIcons(TextView target, CharSequence text) {
        // A null view or empty text comes back unchanged, with no spans added.
        if (target == null || TextUtils.isEmpty(text)) {
            return text;
        }

        Context context = target.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Coin tokens are replaced before gold tokens, and every occurrence of each is replaced.
        insertIcon(target, builder, context.getString(R.string.app_coin), R.drawable.ic_moko_coin);
        insertIcon(target, builder, context.getString(R.string.app_gold), R.drawable.ic_moko_silver);
        return builder;
    }

    public static CharSequence prefixIcon(TextView target, int iconRes, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(ICON_PLACEHOLDER + " ");
        // The span covers only the placeholder at index 0, so the following space stays plain text
        // between the icon and the text.
        builder.setSpan(createIcon(target, iconRes), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text == null ? "" : text);
        return builder;
    }

    private static void insertIcon(
            TextView target,
            SpannableStringBuilder builder,
            String token,
            int iconRes) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The token is trimmed so that whitespace in the string resource does not stop matches; a
        // whitespace-only token is skipped.
        String placeholder = token.trim();
        if (placeholder.isEmpty()) {
            return;
        }

        int start = 0;
        // The text is re-read on every pass because each replacement shortens it. For "10 Coins"
        // with token "Coins", the match is at 3, the string becomes 4 chars, the span covers 3..4,
        // and the search resumes at 4.
        while ((start = builder.toString().indexOf(placeholder, start)) >= 0) {
            builder.replace(start, start + placeholder.length(), ICON_PLACEHOLDER);
            ImageSpan icon = createIcon(target, iconRes);
            builder.setSpan(icon, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start++;
        }
    }

    public static void setIconText(TextView target, CharSequence text) {
        if (target == null) {
            return;
        }

        target.setText(withCoinIcons(target, text));
    }

    private static ImageSpan createIcon(TextView target, int iconRes) {
        Context context = target.getContext();
        // mutate() gives this drawable its own state, so setBounds does not change other users of
        // the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, iconRes).mutate();
        int iconSize = Math.round(target.getTextSize() * ICON_SCALE);
        int width = iconSize;

        // Width keeps the intrinsic aspect ratio: for iconSize 23 and an intrinsic size of 40x20,
        // the width is round(23 * 2) = 46. With no intrinsic height, the icon is square, and the
        // width never drops below 1.
        if (drawable.getIntrinsicHeight() > 0) {
            width = Math.round(iconSize * (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
        }

        drawable.setBounds(0, 0, Math.max(1, width), iconSize);
        // ALIGN_CENTER exists only from API 29 (Q), so older devices fall back to baseline
        // alignment.
        int alignment = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? DynamicDrawableSpan.ALIGN_CENTER
                : DynamicDrawableSpan.ALIGN_BASELINE;
        return new ImageSpan(drawable, alignment);
    }
}
