package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class ActicityTaskResponse extends HttpBaseResponse implements Serializable {
    private List<ActicityTask> data;

    public List<ActicityTask> getData() {
        return data;
    }

    public void setData(List<ActicityTask> data) {
        this.data = data;
    }

    public static class ActicityTask implements Serializable {
        private String interval;

        public String getInterval() {
            return interval;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }
    }
}
