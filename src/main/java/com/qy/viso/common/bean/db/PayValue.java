/*
 * Holds one in-app purchase record: the product id, two order ids, the purchase's original JSON
 * with its signature, a creation time and an int order state. All of these are plain fields that
 * callers set and read.
 */
package com.qy.viso.common.bean.db;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class PayValue implements Serializable {
    /**
     * 0 until set; nothing here fills it in or checks it.
     */
    private long creatTime;
    /**
     * 0 until set; the class gives the states no names and checks none of them.
     */
    private int orderState;
    /**
     * Kept as full text next to its signature, so the two can be handed on together unchanged.
     */
    private String originalJson;
    /** The store's order id of the purchase ("GPA.…"), once there is one. */
    private String googleOrderId;
    private String productId;
    /**
     * ptOrderId and googleOrderId are separate ids; nothing here links one to the other, and
     * either can be null.
     */
    private String ptOrderId;
    private String signature;

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPtOrderId() {
        return ptOrderId;
    }

    public void setPtOrderId(String ptOrderId) {
        this.ptOrderId = ptOrderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }
}
