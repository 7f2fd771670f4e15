package callback;

/**
 * Callbacks a list hands to its screen. DynamicListener is set on the posts adapter by the screen
 * that shows it (the feed switches the main tab when told).
 */
public final class SessionCallbacks {

    private SessionCallbacks() {
    }

    public interface DynamicListener {
        /** action names what happened in the list; event carries its data. */
        void onEvent(String action, Object event);
    }
}
