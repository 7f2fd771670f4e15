/*
 * Maps error code 1 to the coin_not_enough string and code 2 to the fail_to_net2 string; any other
 * code gives null.
 */
package app.util;

import com.chat.moko.R;

public abstract class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        if (errorCode == 1) return AppUtils.getString(R.string.coin_not_enough);
        if (errorCode == 2) return AppUtils.getString(R.string.fail_to_net2);
        return null;
    }
}
