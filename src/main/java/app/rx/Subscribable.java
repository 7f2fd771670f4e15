/*
 * Source that sends all its signals to the FullObserver given to subscribe.
 */
package app.rx;

public interface Subscribable {

    void subscribe(FullObserver observer);
}
