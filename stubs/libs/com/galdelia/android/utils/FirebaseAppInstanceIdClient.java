// Stand-in for the attribution SDK behind com.galdelia.android.GaldeliaSDK: the client interface its
// FirebaseAppInstanceIdProvider asks for the Firebase app instance id.
package com.galdelia.android.utils;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface FirebaseAppInstanceIdClient {
    /** Returns false when no answer will come; otherwise onResult gets the id (or null) later. */
    boolean requestAppInstanceId(Context context, Function1<? super String, Unit> onResult);
}
