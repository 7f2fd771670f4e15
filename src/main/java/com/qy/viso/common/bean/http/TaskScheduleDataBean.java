package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /dialog/checkInfoV2: the profile tasks of the task panel, whether their reward was
 * already claimed, the texts shown before and after all are done, and the gift animation played
 * on claiming.
 */
public class TaskScheduleDataBean extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private List<TaskScheduleListBean> list;
        /** "1" once the reward for finishing every task was claimed, else "0". */
        private String isReceive;
        private String message;
        private String finishMsg;
        private String giftUrl;

        public List<TaskScheduleListBean> getList() {
            return list;
        }

        public void setList(List<TaskScheduleListBean> list) {
            this.list = list;
        }

        public String isReceive() {
            return isReceive;
        }

        public void setIsReceive(String isReceive) {
            this.isReceive = isReceive;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getFinishMsg() {
            return finishMsg;
        }

        public void setFinishMsg(String finishMsg) {
            this.finishMsg = finishMsg;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public void setGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
        }
    }
}
