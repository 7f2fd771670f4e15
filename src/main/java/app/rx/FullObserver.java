/*
 * Receives every stream signal: subscription, each item as Object, completion and error.
 */
package app.rx;

import io.reactivex.disposables.Disposable;

public interface FullObserver {

    void onSubscribe(Disposable disposable);

    void onNext(Object o);

    void onComplete();

    void onError(Throwable throwable);

}
