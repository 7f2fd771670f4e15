package com.qy.viso.common.net;

/**
 * Tells an onFailure callback what kind of failure it is handling. The handlers set the type just
 * before they call onFailure and clear it afterwards, on the thread that runs the callback.
 */
public final class HttpFailureContext {

    public enum Type {
        /** No reply: connection, DNS, TLS or timeout failure. */
        NETWORK,
        /** The server answered with an HTTP error status. */
        HTTP,
        /** The reply body could not be parsed into the expected class. */
        PARSE
    }

    private static final ThreadLocal<Type> CURRENT = new ThreadLocal<>();

    private HttpFailureContext() {
    }

    /** The failure being delivered right now, or null outside an onFailure callback. */
    public static Type current() {
        return CURRENT.get();
    }

    static void set(Type type) {
        if (type == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(type);
        }
    }

    static Type classify(int statusCode, Throwable error) {
        if (statusCode > 0) {
            return Type.HTTP;
        }
        if (error instanceof com.alibaba.fastjson.JSONException) {
            return Type.PARSE;
        }
        return Type.NETWORK;
    }
}
