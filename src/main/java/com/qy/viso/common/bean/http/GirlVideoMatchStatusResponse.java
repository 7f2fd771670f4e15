/*
 * Carries match status figures under data: chatnum, onlinenum and recomnum as Strings, and a list
 * of face strings, all filled through the setters when a reply is parsed.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class GirlVideoMatchStatusResponse extends HttpBaseResponse implements Serializable {
    private GirlVideoMatchStatus data;

    public GirlVideoMatchStatus getData() {
        return data;
    }

    public void setData(GirlVideoMatchStatus data) {
        this.data = data;
    }

    public static class GirlVideoMatchStatus implements Serializable {
        /**
         * The three counts are text, so showing them needs no conversion, while arithmetic needs
         * Integer.parseInt, which throws NumberFormatException on null or non-digit text.
         */
        private String chatnum;
        /**
         * faces is null when the reply omits it and may be empty.
         */
        private List<String> faces;
        private String onlinenum;
        private String recomnum;

        public String getChatnum() {
            return chatnum;
        }

        public void setChatnum(String chatnum) {
            this.chatnum = chatnum;
        }

        public List<String> getFaces() {
            return faces;
        }

        public void setFaces(List<String> faces) {
            this.faces = faces;
        }

        public String getOnlinenum() {
            return onlinenum;
        }

        public void setOnlinenum(String onlinenum) {
            this.onlinenum = onlinenum;
        }

        public String getRecomnum() {
            return recomnum;
        }

        public void setRecomnum(String recomnum) {
            this.recomnum = recomnum;
        }
    }
}
