/*
 * Same three callbacks: subscription, completion and error, with no item delivery.
 */
package app.rx;

import io.reactivex.disposables.Disposable;

public interface CompletionObserver {

    void onSubscribe(Disposable disposable);

    void onComplete();

    void onError(Throwable throwable);
}
