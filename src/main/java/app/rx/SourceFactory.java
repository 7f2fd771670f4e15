package app.rx;

import org.reactivestreams.Publisher;
import io.reactivex.Flowable;

/**
 * Builds a Publisher from a Flowable passed to each transform call.
 */
public interface SourceFactory {

    Publisher transform(Flowable upstream);
}
