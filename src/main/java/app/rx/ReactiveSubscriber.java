package app.rx;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Restates Subscriber's onSubscribe with the Subscription type; adds no other method.
 */
public interface ReactiveSubscriber extends Subscriber {

    @Override
    void onSubscribe(Subscription subscription);
}
