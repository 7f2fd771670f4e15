/*
 * Mutable holder for one gift playback's data: ids, counts, timing, URLs and the from and to
 * talnevia values. Each value sits in its own field behind a plain accessor without checks, and
 * defaults to 0, false or null until set.
 */
package com.qy.viso.common.bean;

public class GiftInfo {




    private int giftId;
    private int giftTime;
    /**
     * This field is a boolean, so its getter is isOnce rather than getOnce, following bean naming;
     * it is false until setOnce(true).
     */
    private boolean once;
    /**
     * giftUrl and svgaurl are independent fields; setting one does not fill the other.
     */
    private String giftUrl;
    /**
     * effect is an int code with no interpretation in this class.
     */
    private int effect;
    private String giftNumJsonFileName;
    /**
     * playIndex and giftNum accept any int, including 0 and negatives; nothing here checks a
     * range.
     */
    private int playIndex;

    private int giftNum;
    private String fromTalnevia;
    private String toTalnevia;

    private String svgaurl;



    public int getEffect() {
        return effect;
    }

    public String getFromTalnevia() {
        return fromTalnevia;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getGiftNumJsonFileName() {
        return giftNumJsonFileName;
    }

    public int getGiftTime() {
        return giftTime;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public String getSvgaurl() {
        return svgaurl;
    }

    public String getToTalnevia() {
        return toTalnevia;
    }

    public boolean isOnce() {
        return once;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setFromTalnevia(String fromTalnevia) {
        this.fromTalnevia = fromTalnevia;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setGiftNumJsonFileName(String giftNumJsonFileName) {
        this.giftNumJsonFileName = giftNumJsonFileName;
    }

    public void setGiftTime(int giftTime) {
        this.giftTime = giftTime;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setSvgaurl(String svgaurl) {
        this.svgaurl = svgaurl;
    }

    public void setToTalnevia(String toTalnevia) {
        this.toTalnevia = toTalnevia;
    }
}
