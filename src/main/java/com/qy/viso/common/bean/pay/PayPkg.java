package com.qy.viso.common.bean.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class PayPkg extends com.qy.viso.common.bean.pay.PayBase implements Serializable {
    private String bgcolor;
    private GoogleBillingProduct billingProduct;
    private List<PayPkgDetail> detail;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String product_id;
    private String title;

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public GoogleBillingProduct getBillingProduct() {
        return billingProduct;
    }

    public void setBillingProduct(GoogleBillingProduct billingProduct) {
        this.billingProduct = billingProduct;
    }

    public List<PayPkgDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<PayPkgDetail> detail) {
        this.detail = detail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
