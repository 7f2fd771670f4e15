// Stand-in for the NetEase IM SDK (NIM): AuthService. Logging in picks the account whose messages the
// in-process IM sends from and whose store it reads.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
