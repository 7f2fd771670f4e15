/*
 * Implements LeakListener by ignoring every reported leak and declining all leak tracking.
 */
package app.leak

import com.facebook.common.references.SharedReference

class NoOpLeakListener : LeakListener {
    override fun onLeak(reference: SharedReference<*>, throwable: Throwable?) {}
    override fun shouldTrackLeaks(): Boolean = false
}
