// Stand-in for the Qiniu streaming SDK's StreamingProfile: the publish address of a stream. Only
// rtmp:// addresses are taken.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    private URI publishUrl;

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        if (!"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            throw new URISyntaxException(url, "not an rtmp address");
        }
        publishUrl = uri;
        return this;
    }

    public URI getPublishUrl() {
        return publishUrl;
    }
}
