package app.rx;

import io.reactivex.Observable;

/**
 * Maps an Observable to a Subscribable that a FullObserver can subscribe to.
 */
public interface Operator {

    Subscribable apply(Observable input);
}
