/*
 * Fetches the Firebase Analytics app instance ID by asking a FirebaseAppInstanceIdClient to start
 * a request, then blocking the calling thread on a latch until the callback fires or the timeout
 * passes. The companion holds one volatile cache shared by every instance, and only a non-empty ID
 * is stored there. Later calls return the cached ID without a new request. A null, empty,
 * timed-out or failed result is not cached, so the next call tries again.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Fetches the Firebase Analytics app instance ID asynchronously with a timeout.
 * The result is cached in memory.
 */
internal class FirebaseAppInstanceIdProvider @JvmOverloads constructor(
    private val client: FirebaseAppInstanceIdClient = ReflectionFirebaseAppInstanceIdClient(),
    private val timeoutSeconds: Long = TIMEOUT_SECONDS
) {
    companion object {
        private const val TIMEOUT_SECONDS = 2L

        @Volatile
        internal var cachedAppInstanceId: String? = null
    }

    fun fetch(context: Context?): String? {
        if (context == null) return null
        cachedAppInstanceId?.let { return it }

        return try {
            val latch = CountDownLatch(1)
            val resultHolder = arrayOfNulls<String>(1)
            val started = client.requestAppInstanceId(context) { appInstanceId ->
                resultHolder[0] = appInstanceId
                latch.countDown()
            }
            // False means no callback will arrive, so returning here avoids blocking for the whole
            // timeout.
            if (!started) {
                return null
            }

            // With the default of 2 seconds, a callback arriving at 3 seconds still writes
            // resultHolder, but nothing reads it.
            if (!latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
                Log.d("GaldeliaSDK", "FirebaseAppInstanceIdProvider: timed out waiting for app instance ID")
                return null
            }

            resultHolder[0]
                ?.takeIf { it.isNotEmpty() }
                ?.also { cachedAppInstanceId = it }
        } catch (e: Throwable) {
            Log.d(
                "GaldeliaSDK",
                "FirebaseAppInstanceIdProvider: error fetching app instance ID: ${e.javaClass.simpleName}"
            )
            null
        }
    }
}
