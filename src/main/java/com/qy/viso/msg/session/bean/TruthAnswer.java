package com.qy.viso.msg.session.bean;

import java.io.Serializable;

/**
 * One answer choice of a truth question message ("answer_id", "content").
 */
public class TruthAnswer implements Serializable {
    private int answer_id;
    private String content;

    public int getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(int answer_id) {
        this.answer_id = answer_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
