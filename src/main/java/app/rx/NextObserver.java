/*
 * Receives items as Object and completion only, with no subscription or error callback.
 */
package app.rx;

public interface NextObserver {

    void onNext(Object o);

    void onComplete();

}
