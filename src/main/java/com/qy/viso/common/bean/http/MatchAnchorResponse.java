/*
 * Carries a matching reply: fastjson puts desc, the girlFace string list and the isPop int into a
 * MatchAnchorBean held in data.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MatchAnchorResponse extends HttpBaseResponse implements Serializable {
    private MatchAnchorBean data;

    public MatchAnchorBean getData() {
        return data;
    }

    public void setData(MatchAnchorBean data) {
        this.data = data;
    }

    public static class MatchAnchorBean implements Serializable {
        private String desc;
        /**
         * The getter hands out this same list object, so a caller that edits it edits the bean. It
         * is null when the key is missing.
         */
        private List<String> girlFace;
        /**
         * Stays 0 when the reply omits the key, so an absent value cannot be told from a sent 0.
         */
        private int isPop;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<String> getGirlFace() {
            return girlFace;
        }

        public void setGirlFace(List<String> girlFace) {
            this.girlFace = girlFace;
        }

        public int getIsPop() {
            return isPop;
        }

        public void setIsPop(int isPop) {
            this.isPop = isPop;
        }
    }
}
