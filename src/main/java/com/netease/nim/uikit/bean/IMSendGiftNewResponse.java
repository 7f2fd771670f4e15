/*
 * Wraps a gift send reply. The inherited HttpBaseResponse fields carry the result, and data
 * carries the IMSendGiftNewBean, which stays null until set.
 */
package com.netease.nim.uikit.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply of the gift send paths (/social/gift/send, /feed/social/sendgift).
 */
public class IMSendGiftNewResponse extends HttpBaseResponse implements Serializable {
    private IMSendGiftNewBean data;

    public IMSendGiftNewBean getData() {
        return data;
    }

    public void setData(IMSendGiftNewBean data) {
        this.data = data;
    }
}
