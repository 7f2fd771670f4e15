package io.agora.vlive.protocol.model.response;

/**
 * Reply whose data is a plain yes/no.
 */
public class BooleanResponse extends Response {
    public boolean data;
}
