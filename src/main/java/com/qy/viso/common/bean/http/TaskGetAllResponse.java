package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class TaskGetAllResponse extends HttpBaseResponse implements Serializable {
    private TaskLightData data;

    public TaskLightData getData() {
        return data;
    }

    public void setData(TaskLightData data) {
        this.data = data;
    }

    public static class TaskLightData implements Serializable {
        private List<Integer> icon;

        public List<Integer> getIcon() {
            return icon;
        }

        public void setIcon(List<Integer> icon) {
            this.icon = icon;
        }
    }
}
