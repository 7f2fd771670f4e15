// Stand-in for Fresco (com.facebook.common.references.SharedReference): a value shared by several
// holders; the app only names the type (app/leak).
package com.facebook.common.references;

public class SharedReference<T> {
    private T value;

    public SharedReference(T value) {
        this.value = value;
    }

    /** The shared value, or null once released. */
    public synchronized T get() {
        return value;
    }
}
