/*
 * Carries the gift config reply. The inherited HttpBaseResponse fields hold the result, and data
 * holds a Data object. Data has six flat IMGift lists plus giftlistV2, whose IMGiftsBean entries
 * each pair a tab title with its own IMGift list.
 */
package com.netease.nim.uikit.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /social/gift/giftlistV2: the gift lists per place (IM chat, offline, sweet, lucky, 1v1
 * call, party). The report paths that only need the result parse into it as well.
 */
public class IMGiftBeanResponse extends HttpBaseResponse implements Serializable {
    /**
     * Null until set, and a reply that only reports a result may leave it null, so callers check
     * getData before reading any list.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Nothing here gives a list a default value, so each of the seven may be null.
     */
    public static class Data implements Serializable {
        private List<IMGiftBean.IMGift> im_giftlist;
        private List<IMGiftBean.IMGift> off_giftlist;
        private List<IMGiftBean.IMGift> sweet_giftlist;
        private List<IMGiftBean.IMGift> lucky_giftlist;
        private List<IMGiftBean.IMGift> im1v1_giftlist;
        private List<IMGiftBean.IMGift> party_giftlist;
        /** The gift categories shown as tabs of the chat gift panel. */
        private List<IMGiftsBean> giftlistV2;

        /**
         * The accessors keep their fields' underscores, so their bean property names match the
         * field names (getIm_giftlist gives im_giftlist). The setters store the given list as it
         * is.
         */
        public List<IMGiftBean.IMGift> getIm_giftlist() { return im_giftlist; }
        public void setIm_giftlist(List<IMGiftBean.IMGift> list) { im_giftlist = list; }
        public List<IMGiftBean.IMGift> getOff_giftlist() { return off_giftlist; }
        public void setOff_giftlist(List<IMGiftBean.IMGift> list) { off_giftlist = list; }
        public List<IMGiftBean.IMGift> getSweet_giftlist() { return sweet_giftlist; }
        public void setSweet_giftlist(List<IMGiftBean.IMGift> list) { sweet_giftlist = list; }
        public List<IMGiftBean.IMGift> getLucky_giftlist() { return lucky_giftlist; }
        public void setLucky_giftlist(List<IMGiftBean.IMGift> list) { lucky_giftlist = list; }
        public List<IMGiftBean.IMGift> getIm1v1_giftlist() { return im1v1_giftlist; }
        public void setIm1v1_giftlist(List<IMGiftBean.IMGift> list) { im1v1_giftlist = list; }
        public List<IMGiftBean.IMGift> getParty_giftlist() { return party_giftlist; }
        public void setParty_giftlist(List<IMGiftBean.IMGift> list) { party_giftlist = list; }
        public List<IMGiftsBean> getGiftlistV2() { return giftlistV2; }
        public void setGiftlistV2(List<IMGiftsBean> list) { giftlistV2 = list; }
    }
}
