/*
 * Callback contract for subscription, completion and error, without item values.
 */
package app.rx;

import io.reactivex.disposables.Disposable;

public interface CallbackObserver {

    void onSubscribe(Disposable disposable);

    void onComplete();

    void onError(Throwable throwable);
}
