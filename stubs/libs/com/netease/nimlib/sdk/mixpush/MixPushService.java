// Stand-in for the NetEase IM SDK (NIM): MixPushService, reading an FCM push from the intent that
// opened the app.
package com.netease.nimlib.sdk.mixpush;

import android.content.Intent;

public interface MixPushService {
    /** True when the intent was opened from an FCM notification. */
    boolean isFCMIntent(Intent intent);

    /** The push's data fields as a JSON object string, or null for other intents. */
    String parseFCMPayload(Intent intent);
}
