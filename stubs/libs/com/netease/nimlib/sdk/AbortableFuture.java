// Stand-in for the NetEase IM SDK (NIM): AbortableFuture, returned by AuthService.login.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Drops the callback; the call itself has already taken effect in the stand-in. */
    boolean abort();
}
