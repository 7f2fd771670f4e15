package gift;

import android.content.Context;

import com.chat.moko.R;

/**
 * Decides whether a gift send needs the user's confirmation (GiftDialog2) before it goes out, and
 * keeps the user's "don't ask again" choice.
 */
public final class GiftHelper {
    private static final String PREFS = "gift_helper";
    private static final String KEY_NO_MORE_REMINDER = "gift_no_more_reminder";
    /** A send of at least this many coins in total asks first. */
    static final int CONFIRM_MIN_COINS = 1000;

    private GiftHelper() {
    }

    /**
     * Checks a send of totalCost coins. When confirmLarge is set, a send of at least
     * CONFIRM_MIN_COINS asks first unless the user chose not to be asked again.
     */
    public static GiftCheckResult check(Context context, boolean confirmLarge, int totalCost) {
        boolean skip = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_NO_MORE_REMINDER, false);
        boolean ask = confirmLarge && !skip && totalCost >= CONFIRM_MIN_COINS;
        return new GiftCheckResult(ask, context.getString(R.string.im_gift_confirm, totalCost));
    }

    /** Saves the "don't ask again" choice of the confirm dialog. */
    public static void saveConfirmPreference(Context context, boolean noMoreReminder) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NO_MORE_REMINDER, noMoreReminder).apply();
    }

    public static final class GiftCheckResult {
        private final boolean needsConfirm;
        private final String content;

        GiftCheckResult(boolean needsConfirm, String content) {
            this.needsConfirm = needsConfirm;
            this.content = content;
        }

        public boolean needsConfirm() {
            return needsConfirm;
        }

        /** The confirm dialog's message, naming the total cost. */
        public String getContent() {
            return content;
        }
    }
}
