package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /dialog: the codes of the pop-ups to show at start, in order.
 */
public class DialogResponse extends HttpBaseResponse {
    private int[] data;

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }

}
