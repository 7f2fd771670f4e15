package app.rx;

import app.stream.StreamSource;
import io.reactivex.Flowable;

/**
 * Builds a StreamSource from a Flowable passed to each transform call.
 */
public interface SourceFactory {

    StreamSource transform(Flowable upstream);
}
