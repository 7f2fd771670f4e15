// Stand-in for the Agora RTM SDK: ResultCallback, the outcome of an RTM call (on the main looper).
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
