package io.agora.vlive.protocol.model.response;

/**
 * Reply whose data is one number.
 */
public class LongResponse extends Response {
    public long data;
}
