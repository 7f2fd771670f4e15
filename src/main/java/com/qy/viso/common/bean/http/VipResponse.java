/*
 * Holds the VIP purchase page reply. data carries the price cards, two urls, the user's VIP days,
 * description and type as text, and the banner lines of the VIP card. Each PriceList card holds a
 * product id, price fields and its own list of member rights as DetailListBean items. Each card
 * also holds a GoogleBillingProduct reference that setBillingProduct can set. Callers go from data
 * to the price list, then to a card, then to its detail list. Any of these levels may be null when
 * the reply omits it.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class VipResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Field names keep the reply's snake_case keys, and the getters and setters follow them
     * (getVip_days for vip_days), so the mapper can pair each key with its property. Renaming a
     * field or accessor breaks that pairing.
     */
    public static class Data implements Serializable {
        private List<PriceList> price_list;
        private String service_url;
        private String sub_url;
        /**
         * vip_days, vip_desc and vip_type are kept as text, so a count or type code must be parsed
         * before any arithmetic or numeric comparison.
         */
        private String vip_days;
        private String vip_desc;
        private String vip_type;
        /** Rolling banner texts of the VIP card on the profile tab (one line each). */
        private List<VipDetailList> vip_detail_list;

        /**
         * Returns null, not an empty list, when the reply has no vip_detail_list key.
         */
        public List<VipDetailList> getVip_detail_list() {
            return vip_detail_list;
        }

        public void setVip_detail_list(List<VipDetailList> vip_detail_list) {
            this.vip_detail_list = vip_detail_list;
        }

        /** The same list as getPrice_list: the screen reads it under both names. */
        public List<PriceList> getPriceList() {
            return price_list;
        }

        public List<PriceList> getPrice_list() {
            return price_list;
        }

        public void setPrice_list(List<PriceList> price_list) {
            this.price_list = price_list;
        }

        public String getService_url() {
            return service_url;
        }

        public void setService_url(String service_url) {
            this.service_url = service_url;
        }

        public String getSub_url() {
            return sub_url;
        }

        public void setSub_url(String sub_url) {
            this.sub_url = sub_url;
        }

        public String getVip_days() {
            return vip_days;
        }

        public void setVip_days(String vip_days) {
            this.vip_days = vip_days;
        }

        public String getVip_desc() {
            return vip_desc;
        }

        public void setVip_desc(String vip_desc) {
            this.vip_desc = vip_desc;
        }

        public String getVip_type() {
            return vip_type;
        }

        public void setVip_type(String vip_type) {
            this.vip_type = vip_type;
        }
    }

    /** One banner line of the VIP card. */
    public static class VipDetailList implements Serializable {
        /**
         * A null text is returned as is, so a banner needs a null check for each line.
         */
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * One price card of the purchase page. It mixes reply fields (product_id, price, title, tag,
     * button text, units and icon) with billingProduct, a reference of the pay package type that
     * only setBillingProduct sets in this class.
     */
    public static class PriceList implements Serializable {
        private com.qy.viso.common.bean.pay.GoogleBillingProduct billingProduct;
        private String btnMsg;
        private String desc;
        /**
         * The price is held three ways: price as text, priceAmount as a double and
         * priceAmountMicros as a long. Nothing here keeps them in step, so setting one leaves the
         * other two unchanged. Pick one form per use, or fill all three together.
         */
        private String price;
        private double priceAmount;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String product_id;
        private String tag;
        private String title;
        private String type;
        private String unit;
        private String vip_icon;
        private String vip_moniker;
        private String vip_moniker_unit;
        /**
         * detail_list stays null when the card has no rights in the reply.
         */
        private List<DetailListBean> detail_list;

        /** The member rights of this card, listed under it. */
        public List<DetailListBean> getDetail_list() {
            return detail_list;
        }

        public void setDetail_list(List<DetailListBean> detail_list) {
            this.detail_list = detail_list;
        }

        /**
         * Returns whatever setBillingProduct last stored, or null before any call. None of the
         * price fields of this card is derived from it.
         */
        public com.qy.viso.common.bean.pay.GoogleBillingProduct getBillingProduct() {
            return billingProduct;
        }

        public void setBillingProduct(com.qy.viso.common.bean.pay.GoogleBillingProduct billingProduct) {
            this.billingProduct = billingProduct;
        }

        public String getBtnMsg() {
            return btnMsg;
        }

        public void setBtnMsg(String btnMsg) {
            this.btnMsg = btnMsg;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public double getPriceAmount() {
            return priceAmount;
        }

        public void setPriceAmount(double priceAmount) {
            this.priceAmount = priceAmount;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getVip_icon() {
            return vip_icon;
        }

        public void setVip_icon(String vip_icon) {
            this.vip_icon = vip_icon;
        }

        public String getVip_moniker() {
            return vip_moniker;
        }

        public void setVip_moniker(String vip_moniker) {
            this.vip_moniker = vip_moniker;
        }

        public String getVip_moniker_unit() {
            return vip_moniker_unit;
        }

        public void setVip_moniker_unit(String vip_moniker_unit) {
            this.vip_moniker_unit = vip_moniker_unit;
        }
    }

    /** One member right: its icon, title and subtitle (HTML). */
    public static class DetailListBean implements Serializable {
        /**
         * sub_title holds markup, so showing it in a plain text view displays the tags as written.
         */
        private String icon;
        private String title;
        private String sub_title;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }
    }
}
