package com.qy.viso.live.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /social/DailyLottery/getList: the prizes of today's wheel and the latest winners. The
 * app adds msgType, the kind of push that asked for the wheel, before showing it.
 */
public class LiveWheellotteryDataBean extends HttpBaseResponse implements Serializable {
    private Data data;
    private String msgType;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public static class Data implements Serializable {
        private List<LiveWheellotteryListBean> prizeList;
        private List<WheellotteryRecordListBean> recordList;

        public List<LiveWheellotteryListBean> getPrizeList() {
            return prizeList;
        }

        public void setPrizeList(List<LiveWheellotteryListBean> prizeList) {
            this.prizeList = prizeList;
        }

        public List<WheellotteryRecordListBean> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<WheellotteryRecordListBean> recordList) {
            this.recordList = recordList;
        }
    }
}
