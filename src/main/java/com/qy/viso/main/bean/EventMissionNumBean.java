package com.qy.viso.main.bean;


/**
 * Event posted when the free match count changes; type 1 means free matches were granted.
 */
public class EventMissionNumBean {
    private int type;
    private String msg;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
