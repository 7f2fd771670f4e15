/*
 * Plain holder for the reply's remind flag, title and message, filled through its setters.
 */
package com.qy.viso.common.bean;


/**
 * Data of /dialog/checkVipV2: remind 1 with a message shows the VIP pop-up.
 */
public class CheckVipV2Bean {
    private int remind;
    private String title;
    private String msg;

    /**
     * Despite the is prefix, this returns the raw int flag, not a boolean.
     */
    public int isRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
