package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import com.qy.viso.me.adapter.FeaturesAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class Skill implements Serializable, FeaturesAdapter.FeatureItem {
    private String girl_name;
    private String name;
    /** The tag's id; the chosen ids go back to /u/skill/set comma-joined. */
    private int sid;

    public String getGirl_name() {
        return girl_name;
    }

    public void setGirl_name(String girl_name) {
        this.girl_name = girl_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    @Override
    public String getContent() {
        return name;
    }
}
