/*
 * Extends the PayBase pricing with a package's title, bgcolor text, price text and a list of
 * PayPkgDetail rows, all filled by fastjson through the setters.
 */
package com.qy.viso.common.bean.pay;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class PayPkg extends com.qy.viso.common.bean.pay.PayBase implements Serializable {
    private String bgcolor;
    /**
     * Null when the reply has no detail key, so an empty list and a missing one need separate
     * checks.
     */
    private List<PayPkgDetail> detail;
    private String price;
    private String title;

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
