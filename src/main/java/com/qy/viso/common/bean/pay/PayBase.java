/*
 * Shared base of Pay and PayPkg, holding the product id, the price in micros with its currency
 * code, and a GoogleBillingProduct; getPriceAmount derives the decimal price from the micros.
 */
package com.qy.viso.common.bean.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class PayBase implements Serializable {
    private com.qy.viso.common.bean.pay.GoogleBillingProduct billingProduct;
    /**
     * Stays 0 until it is set, so getPriceAmount then returns 0.0.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String product_id;

    public com.qy.viso.common.bean.pay.GoogleBillingProduct getBillingProduct() {
        return billingProduct;
    }

    public void setBillingProduct(com.qy.viso.common.bean.pay.GoogleBillingProduct billingProduct) {
        this.billingProduct = billingProduct;
    }

    /** The Play price in major units of priceCurrencyCode: 1990000 micros give 1.99. */
    public double getPriceAmount() {
        // Dividing by the double 1000000.0 rather than the long 1000000 keeps the fraction;
        // integer division would turn 1990000 into 1.
        return priceAmountMicros / 1000000.0;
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
}
