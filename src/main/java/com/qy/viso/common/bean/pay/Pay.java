/*
 * Adds three server-sent text fields to the pricing that PayBase holds; fastjson binds them by
 * setter name, so reference_name maps the key of that same name.
 */
package com.qy.viso.common.bean.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class Pay extends com.qy.viso.common.bean.pay.PayBase implements Serializable {
    /**
     * Kept apart from priceAmountMicros in PayBase; nothing in this class ties the two values
     * together.
     */
    private String price;
    private String reference_name;
    private String tips;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReference_name() {
        return reference_name;
    }

    public void setReference_name(String reference_name) {
        this.reference_name = reference_name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
