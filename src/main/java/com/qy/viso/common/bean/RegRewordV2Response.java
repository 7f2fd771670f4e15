/*
 * Carries a reward-package reply. It has the common fields from HttpBaseResponse and a data object
 * that holds two button labels, a description and the list of rewards, each a picture with its
 * count text.
 */
package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class RegRewordV2Response extends HttpBaseResponse implements Serializable {
    /**
     * Stays null unless set, so check it before calling getData().getList().
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO implements Serializable {
        /**
         * btn_msg and btn_coupon_msg are separate labels; their getters come in the other order
         * but are matched by name, not by position.
         */
        private String btn_msg;
        private String btn_coupon_msg;
        private String desc;
        /**
         * May be null or empty; each element is one reward.
         */
        private List<RegReword> list;

        public String getBtn_coupon_msg() {
            return btn_coupon_msg;
        }

        public void setBtn_coupon_msg(String btn_coupon_msg) {
            this.btn_coupon_msg = btn_coupon_msg;
        }

        public String getBtn_msg() {
            return btn_msg;
        }

        public void setBtn_msg(String btn_msg) {
            this.btn_msg = btn_msg;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<RegReword> getList() {
            return list;
        }

        public void setList(List<RegReword> list) {
            this.list = list;
        }

        /** One reward of the package: its picture and its count text (for example "x3"). */
        public static class RegReword implements Serializable {
            private String img;
            /**
             * Text, not a number, so it can be shown as given but must be parsed before any
             * arithmetic.
             */
            private String num;

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }
        }
    }
}
