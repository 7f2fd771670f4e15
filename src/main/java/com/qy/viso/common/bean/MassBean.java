package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MassBean extends HttpBaseResponse implements Serializable {
    /** The user's greeting templates. */
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * One greeting template: type "1" text, "2" image, "3" voice; tmp is the text or the media url;
     * audit the review state shown; aniType is set on the row whose voice is playing.
     */
    public static class DataDTO implements Serializable {
        private String id;
        private String type;
        private String tmp;
        private String aniType;
        private String audit;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTmp() {
            return tmp;
        }

        public void setTmp(String tmp) {
            this.tmp = tmp;
        }

        public String getAniType() {
            return aniType;
        }

        public void setAniType(String aniType) {
            this.aniType = aniType;
        }

        public String getAudit() {
            return audit;
        }

        public void setAudit(String audit) {
            this.audit = audit;
        }
    }
}
