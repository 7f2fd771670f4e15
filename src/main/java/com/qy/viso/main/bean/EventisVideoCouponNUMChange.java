package com.qy.viso.main.bean;


/**
 * Event posted when the free video coupon count changes; msg holds the new count (may be empty).
 */
public class EventisVideoCouponNUMChange {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
