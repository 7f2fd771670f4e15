// Stand-in for the NetEase IM SDK (NIM): the result codes the stand-in reports.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    /** No account is logged in. */
    int RES_UNAUTHORIZED = 403;
    /** A required argument is missing. */
    int RES_EPARAM = 414;
    int RES_EXCEPTION = 1000;
}
