package com.netease.nim.uikit.bean;

import java.io.Serializable;

/**
 * What a sent gift left behind (/social/gift/send, /feed/social/sendgift): the gift id, the
 * sender's levels and coins after the debit, and for a backpack gift its id, the count left and
 * whether it opens a video call (isim 1).
 */
public class IMSendGiftNewBean implements Serializable {
    private String giftID;
    private String wealthLevel;
    private String charmLevel;
    private int _mycoin;
    private int isim;
    private String id;
    private int _num;

    public String getGiftID() {
        return giftID;
    }

    public void setGiftID(String giftID) {
        this.giftID = giftID;
    }

    public String getWealthLevel() {
        return wealthLevel;
    }

    public void setWealthLevel(String wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    public String getCharmLevel() {
        return charmLevel;
    }

    public void setCharmLevel(String charmLevel) {
        this.charmLevel = charmLevel;
    }

    public int get_mycoin() {
        return _mycoin;
    }

    public void set_mycoin(int _mycoin) {
        this._mycoin = _mycoin;
    }

    public int getIsim() {
        return isim;
    }

    public void setIsim(int isim) {
        this.isim = isim;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int get_num() {
        return _num;
    }

    public void set_num(int _num) {
        this._num = _num;
    }
}
