package com.qy.viso.common.bean;

import java.io.Serializable;

/**
 * One banner of a banner row: type decides where a tap leads (3 web page, 4 live room, 5 VIP,
 * 7 pay, 8 game centre), value carries the target and title its name.
 */
public class Banner implements Serializable {
    private int type;
    private String imgUrl;
    private String title;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
