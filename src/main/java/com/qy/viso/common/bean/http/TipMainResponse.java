package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /dialog/tipV2: the tip to show before the other pop-ups.
 */
public class TipMainResponse extends HttpBaseResponse {
    private TipMainResponseData data;

    public TipMainResponseData getData() {
        return data;
    }

    public void setData(TipMainResponseData data) {
        this.data = data;
    }

}
