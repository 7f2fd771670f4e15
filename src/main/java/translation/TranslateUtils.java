package translation;

import com.chat.moko.R;

import app.util.AppUtils;

/**
 * Chat translation helpers.
 */
public final class TranslateUtils {

    private TranslateUtils() {
    }

    /** Tells the user that this chat's incoming messages are now translated. */
    public static void onTranslateEnabled() {
        AppUtils.showToast(R.string.im_translate_enabled);
    }
}
