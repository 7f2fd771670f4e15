/*
 * Every offer call throws UnsupportedOperationException, and because offer is final, subclasses
 * cannot override it.
 */
package app.channel;

import kotlinx.coroutines.channels.SendChannel;

public abstract class BaseSendChannel implements SendChannel {
    @Override
    public final boolean offer(Object element) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
