/*
 * Plain data holder for one winners row, used only through its getters and setters; it implements
 * Serializable so the recordList inside LiveWheellotteryDataBean.Data can be serialized with the
 * whole reply.
 */
package com.qy.viso.live.bean;

import java.io.Serializable;

/**
 * One row of the daily lottery winners list: who won (name, avatar url), what (luckyGood) and when.
 */
public class WheellotteryRecordListBean implements Serializable {
    private String headurl;
    private String name;
    private String luckyGood;
    /**
     * createTime is kept as a raw string with no parsing, and any field left unset stays null.
     */
    private String createTime;

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLuckyGood() {
        return luckyGood;
    }

    public void setLuckyGood(String luckyGood) {
        this.luckyGood = luckyGood;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
