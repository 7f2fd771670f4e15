package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class Banner implements Serializable {
    private String imgUrl;
    private String title;
    private int type;
    private String value;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
