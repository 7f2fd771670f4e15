package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /event/daily_guide_layer (layer 1 shows the daily guide) and of /cfg/checkUpdate (a newer
 * version than the one sent: its name, code, notes and whether the update is forced).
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
        private String version;
        private int vc;
        private String tips;
        private int force;

        public int getLayer() {
            return layer;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getVc() {
            return vc;
        }

        public void setVc(int vc) {
            this.vc = vc;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }

    }

}
