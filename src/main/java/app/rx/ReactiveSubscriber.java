package app.rx;

import app.stream.StreamSubscriber;
import app.stream.StreamSubscription;

/**
 * Restates StreamSubscriber's onSubscribe with the StreamSubscription type; adds no other method.
 */
public interface ReactiveSubscriber extends StreamSubscriber {

    @Override
    void onSubscribe(StreamSubscription subscription);
}
