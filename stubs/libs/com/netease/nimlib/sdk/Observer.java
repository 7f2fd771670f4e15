// Stand-in for the NetEase IM SDK (NIM): Observer, the listener of MsgServiceObserve.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
