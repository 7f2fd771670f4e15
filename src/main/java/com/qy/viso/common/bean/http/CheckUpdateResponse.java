package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /event/daily_guide_layer: layer 1 shows the daily guide.
 */
public class CheckUpdateResponse extends HttpBaseResponse {
    private CheckUpdate data;

    public CheckUpdate getData() {
        return data;
    }

    public void setData(CheckUpdate data) {
        this.data = data;
    }

    /** The guide layer flag. */
    public static class CheckUpdate {
        private int layer;

        public int getLayer() {
            return layer;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }

    }

}
