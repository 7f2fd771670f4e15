/*
 * Carries the fields of one tip pop-up as returned inside TipMainResponse: a pop flag, a title,
 * body text, a link and the right button's label.
 */
package com.qy.viso.common.bean.http;

import java.io.Serializable;

/**
 * A tip pop-up: pop 1 shows it; a link row opens linkUrl.
 */
public class TipMainResponseData implements Serializable {
    private int pop;
    private String title;
    private String content;
    private String linkUrl;
    private String rightBtnTxt;

    /**
     * Returns the int flag despite the is- prefix, so compare it with 1 rather than treat it as a
     * boolean. It is 0 when the reply lacks the key.
     */
    public int isPop() {
        return pop;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getRightBtnTxt() {
        return rightBtnTxt;
    }

    public void setRightBtnTxt(String rightBtnTxt) {
        this.rightBtnTxt = rightBtnTxt;
    }

}
