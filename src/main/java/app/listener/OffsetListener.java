package app.listener;

/**
 * Told when an app bar above the content collapses or expands, which decides whether the
 * content may be pulled at its top or bottom.
 */
public interface OffsetListener {
    void setPullEnabled(boolean enableTop, boolean enableBottom);
}
