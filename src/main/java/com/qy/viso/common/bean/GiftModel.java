/*
 * Mutable view model for one gift choice, holding its name, URLs, coin price, discount, unit name,
 * background and a checked flag, each behind a plain accessor.
 */
package com.qy.viso.common.bean;

public class GiftModel {

    private String animationUrl;
    private int coin;
    private String name;
    private String giftUrl;
    private int bg;
    /**
     * checked is false until setChecked(true) is called; nothing here clears it on other
     * instances.
     */
    private boolean checked;
    /**
     * discountCoin is a String while coin is an int, so price arithmetic needs parsing.
     */
    private String discountCoin; //折扣币
    private String unit_name;


    public String getAnimationUrl() {
        return animationUrl;
    }

    public int getBg() {
        return bg;
    }

    public int getCoin() {
        return coin;
    }

    public String getDiscountCoin() {
        return discountCoin;
    }

    /**
     * Alias of getGiftUrl: both read giftUrl, so setGiftUrl changes what each returns.
     */
    public String getGiftPic() {
        return this.giftUrl;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getName() {
        return name;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setDiscountCoin(String discountCoin) {
        this.discountCoin = discountCoin;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }
}
