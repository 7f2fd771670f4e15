package io.agora.vlive.protocol.model.response;

/**
 * Common head of the live backend replies: code 1 means success, msg explains a failure.
 */
public class Response {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 1;
    }
}
