package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MissionResponse extends HttpBaseResponse implements Serializable {
    private MissionData data;

    public MissionData getData() {
        return data;
    }

    public void setData(MissionData data) {
        this.data = data;
    }

    public static class MissionData implements Serializable {
        private String talnevia;

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }
    }
}
