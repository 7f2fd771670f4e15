/*
 * Carries translation state that subclasses such as DynamicComment inherit: the translated text
 * and two flags, all read and written through plain getters and setters.
 */
package com.qy.viso.common.bean.dynamic;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class TranslateModel implements Serializable {
    /**
     * Both boolean flags start false on a fresh or parsed object unless the reply or a caller sets
     * them.
     */
    private boolean showTransContent;
    private String translate_content;
    private boolean translating;

    public boolean isShowTransContent() {
        return showTransContent;
    }

    public void setShowTransContent(boolean showTransContent) {
        this.showTransContent = showTransContent;
    }

    public String getTranslate_content() {
        return translate_content;
    }

    public void setTranslate_content(String translate_content) {
        this.translate_content = translate_content;
    }

    public boolean isTranslating() {
        return translating;
    }

    public void setTranslating(boolean translating) {
        this.translating = translating;
    }
}
