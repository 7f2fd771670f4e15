/*
 * Holds the chat-settings payload of one reply. fastjson fills data with a Data whose six int
 * fields it sets through the setters. The outer class and Data both implement Serializable, so a
 * filled reply can go through Java serialization whole.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class ImSettingsResponse extends HttpBaseResponse implements Serializable {
    /**
     * Null until the parser sets it, and stays null when the reply has no data object, so callers
     * must check it before reading the flags.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * The flags are kept as raw ints, not booleans: a key the reply omits leaves its field at
         * 0, which reads the same as an explicit 0.
         */
        private int isblack;
        private int isfeed;
        private int isfollow;
        private int isnopush;
        private int istranslate;
        private int isup;

        public int getIsblack() {
            return isblack;
        }

        public void setIsblack(int isblack) {
            this.isblack = isblack;
        }

        public int getIsfeed() {
            return isfeed;
        }

        public void setIsfeed(int isfeed) {
            this.isfeed = isfeed;
        }

        public int getIsfollow() {
            return isfollow;
        }

        public void setIsfollow(int isfollow) {
            this.isfollow = isfollow;
        }

        public int getIsnopush() {
            return isnopush;
        }

        public void setIsnopush(int isnopush) {
            this.isnopush = isnopush;
        }

        public int getIstranslate() {
            return istranslate;
        }

        public void setIstranslate(int istranslate) {
            this.istranslate = istranslate;
        }

        public int getIsup() {
            return isup;
        }

        public void setIsup(int isup) {
            this.isup = isup;
        }
    }
}
