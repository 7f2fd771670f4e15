/*
 * Single-method callback that receives an arbitrary object.
 */
package app.callback;

public interface ObjectConsumer {
    void accept(Object obj);
}
