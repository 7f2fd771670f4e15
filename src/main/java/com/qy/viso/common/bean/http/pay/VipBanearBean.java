/*
 * Maps a reply whose data holds a list of VipBanearBeanGoldAgentData entries and a vipBanner
 * string, beneath the envelope from HttpBaseResponse.
 */
package com.qy.viso.common.bean.http.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class VipBanearBean extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * goldAgent and vipBanner stay null when their keys are missing, and the list may also
         * arrive empty, so readers check both cases before use.
         */
        private List<VipBanearBeanGoldAgentData> goldAgent;
        private String vipBanner;

        public List<VipBanearBeanGoldAgentData> getGoldAgent() {
            return goldAgent;
        }

        public void setGoldAgent(List<VipBanearBeanGoldAgentData> goldAgent) {
            this.goldAgent = goldAgent;
        }

        public String getVipBanner() {
            return vipBanner;
        }

        public void setVipBanner(String vipBanner) {
            this.vipBanner = vipBanner;
        }
    }
}
