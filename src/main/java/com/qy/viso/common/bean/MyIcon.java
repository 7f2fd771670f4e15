/*
 * Holds one icon entry, either filled from a server reply (icon, title, tips, uri_type and
 * uri_param) or built locally with a resource id and an Intent, plus a showPoint flag.
 */
package com.qy.viso.common.bean;

import android.content.Intent;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class MyIcon implements Serializable {
    private String icon;
    /** Screen a locally built icon opens; not part of the server reply. */
    private transient Intent intent;
    /**
     * 0 unless set, so an icon that came from a reply has resId 0.
     */
    private int resId;
    /**
     * false unless set.
     */
    private boolean showPoint;
    private String tips;
    private String title;
    private String uri_param;
    private String uri_type;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns null for any icon that has passed through Java serialization, because the field is
     * transient and is not written.
     */
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isShowPoint() {
        return showPoint;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri_param() {
        return uri_param;
    }

    public void setUri_param(String uri_param) {
        this.uri_param = uri_param;
    }

    public String getUri_type() {
        return uri_type;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }
}
