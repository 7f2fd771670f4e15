package com.netease.nim.uikit.bean;

import java.io.Serializable;

/**
 * The chat-room info of this user with a peer (/social/im/chat_room): this user's coins, the
 * sweet (intimacy) level of the pair, whether private messages to the peer are open (1), the
 * peer's call prices and the chat bubble this user shows.
 */
public class EnergyQMDBean implements Serializable {
    private int coin;
    private int sweetLevel;
    private int privateMsg;
    private String price_video;
    private String price_audio;
    private String bubble;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getSweetLevel() {
        return sweetLevel;
    }

    public void setSweetLevel(int sweetLevel) {
        this.sweetLevel = sweetLevel;
    }

    public int getPrivateMsg() {
        return privateMsg;
    }

    public void setPrivateMsg(int privateMsg) {
        this.privateMsg = privateMsg;
    }

    public String getPrice_video() {
        return price_video;
    }

    public void setPrice_video(String price_video) {
        this.price_video = price_video;
    }

    public String getPrice_audio() {
        return price_audio;
    }

    public void setPrice_audio(String price_audio) {
        this.price_audio = price_audio;
    }

    public String getBubble() {
        return bubble;
    }

    public void setBubble(String bubble) {
        this.bubble = bubble;
    }
}
