/*
 * Adds a CheckVipV2Bean payload to HttpBaseResponse; there is no setter, so data stays null until
 * something fills the field.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

public final class CheckVipV2DataBean extends HttpBaseResponse {
    private CheckVipV2Bean data;

    public final CheckVipV2Bean getData() {
        return data;
    }
}
