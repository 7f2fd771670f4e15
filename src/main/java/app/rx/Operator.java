package app.rx;

/**
 * Maps an Input to a Subscribable that a FullObserver can subscribe to.
 */
public interface Operator {

    Subscribable apply(Input input);
}
