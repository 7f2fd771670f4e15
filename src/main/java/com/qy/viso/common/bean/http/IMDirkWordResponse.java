package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /social/im/dirty_word: the words the chat filter masks.
 */
public class IMDirkWordResponse extends HttpBaseResponse {
    private String[] data;

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }

}
