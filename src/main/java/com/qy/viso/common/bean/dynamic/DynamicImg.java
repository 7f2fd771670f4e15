/*
 * Describes one image of a post: its width and height as ints plus the post, url and url2 strings,
 * all filled through the setters when a reply is parsed, with no logic of its own.
 */
package com.qy.viso.common.bean.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class DynamicImg implements Serializable {
    /**
     * Both height and width stay 0 when the reply omits them, and the String fields stay null.
     */
    private int height;
    private String post;
    private String url;
    private String url2;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
