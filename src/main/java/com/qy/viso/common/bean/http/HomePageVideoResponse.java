/*
 * Wraps one HomePageVideo under data, filled through the setters when a reply is parsed; no state
 * codes are interpreted here.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class HomePageVideoResponse extends HttpBaseResponse implements Serializable {
    /**
     * data is null when the reply lacks it, so callers check it before reading any field.
     */
    private HomePageVideo data;

    public HomePageVideo getData() {
        return data;
    }

    public void setData(HomePageVideo data) {
        this.data = data;
    }

    /** The user's homepage video (preview image and review status) and real-person state. */
    public static class HomePageVideo implements Serializable {
        /**
         * webp_img is the preview image as text and stays null when absent.
         */
        private String webp_img;
        /**
         * status, realpersoncomplete and realpersonverify are ints, so each is 0 when the reply
         * omits it, and a missing value can't be told from a real 0.
         */
        private int status;
        private int realpersoncomplete;
        private int realpersonverify;

        public String getWebp_img() {
            return webp_img;
        }

        public void setWebp_img(String webp_img) {
            this.webp_img = webp_img;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }
    }
}
