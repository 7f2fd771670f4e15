package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /user/isGuideParty: status 1 shows the guide bubble with the image at gitUrl.
 */
public class FirstChargeResponse extends HttpBaseResponse {
    private FirstCharge data;

    public FirstCharge getData() {
        return data;
    }

    public void setData(FirstCharge data) {
        this.data = data;
    }

    /** The bubble state and image. */
    public static class FirstCharge {
        private int status;
        private String gitUrl;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGitUrl() {
            return gitUrl;
        }

        public void setGitUrl(String gitUrl) {
            this.gitUrl = gitUrl;
        }

    }

}
