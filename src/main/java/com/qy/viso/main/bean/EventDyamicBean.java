package com.qy.viso.main.bean;

import com.qy.viso.common.bean.dynamic.Dynamic;

/**
 * Event posted once a post's paid pictures have been unlocked (/feed/dynamic/see): the post and its
 * adapter position, so the lists showing it can mark it shown.
 */
public class EventDyamicBean {
    private Dynamic item;
    private int pos;

    public Dynamic getItem() {
        return item;
    }

    public void setItem(Dynamic item) {
        this.item = item;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
