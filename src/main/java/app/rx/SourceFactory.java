package app.rx;

import app.stream.StreamSource;

/**
 * Builds a StreamSource from an Upstream passed to each transform call.
 */
public interface SourceFactory {

    StreamSource transform(Upstream upstream);
}
