package com.qy.viso.utils.bqmm;

import java.io.Serializable;

/**
 * The text of a chat message that may carry sticker codes: content is what the chat bubble
 * renders, pushContent the plain text shown in a push or a list preview.
 */
public class BQMMContent implements Serializable {
    private String content;
    private String pushContent;

    public BQMMContent() {
    }

    public BQMMContent(String content, String pushContent) {
        this.content = content;
        this.pushContent = pushContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
}
