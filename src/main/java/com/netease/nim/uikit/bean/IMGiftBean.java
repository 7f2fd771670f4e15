package com.netease.nim.uikit.bean;

import com.qy.viso.common.bean.GiftModel;

/**
 * Gift list entries of the gift config reply. IMGift is a gift with its id and, for a lucky gift,
 * the text that explains the lucky draw.
 */
public class IMGiftBean {

    public static class IMGift extends GiftModel {
        private int id;
        private String lucky_desc;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLucky_desc() {
            return lucky_desc;
        }

        public void setLucky_desc(String lucky_desc) {
            this.lucky_desc = lucky_desc;
        }
    }
}
