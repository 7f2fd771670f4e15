// Stand-in for the NetEase IM SDK (NIM): NIMClient.getService hands out the in-process IM's services
// (see com.netease.nimlib.local.LocalIm). No init, native library or IM server is needed.
package com.netease.nimlib.sdk;

import com.netease.nimlib.local.LocalIm;

public final class NIMClient {

    private NIMClient() {
    }

    public static <T> T getService(Class<T> service) {
        return LocalIm.service(service);
    }
}
