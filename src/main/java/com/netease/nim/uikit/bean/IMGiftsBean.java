package com.netease.nim.uikit.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One gift category of the gift config reply: its title and its gifts.
 */
public class IMGiftsBean implements Serializable {
    private String title;
    private List<IMGiftBean.IMGift> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<IMGiftBean.IMGift> getList() {
        return list;
    }

    public void setList(List<IMGiftBean.IMGift> list) {
        this.list = list;
    }
}
