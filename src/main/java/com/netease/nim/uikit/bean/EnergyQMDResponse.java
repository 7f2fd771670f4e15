package com.netease.nim.uikit.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply of /social/im/chat_room: the chat-room info with one peer.
 */
public class EnergyQMDResponse extends HttpBaseResponse implements Serializable {
    private EnergyQMDBean data;

    public EnergyQMDBean getData() {
        return data;
    }

    public void setData(EnergyQMDBean data) {
        this.data = data;
    }
}
