package app.dispatch;

import kotlinx.coroutines.internal.p_2;

public final class DefaultDispatcher extends p_2 {
    /**
     * Has no state of its own; everything comes from the superclass built with false.
     */
    public DefaultDispatcher() {
        super(false);
    }
}
