package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import com.qy.viso.me.adapter.ChoiceAdapter;
import com.qy.viso.me.adapter.FeaturesAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class Skill implements Serializable, FeaturesAdapter.FeatureItem, ChoiceAdapter.SelectableItem {
    private String girl_name;
    private String name;
    /** The tag's id; the chosen ids go back to /u/skill/set comma-joined. */
    private int sid;
    /** Whether the user has picked the tag (the choice list marks and toggles it). */
    private boolean select;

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

    /** The choice list's key: the tag id, as the cached picks and /u/skill/set hold it. */
    @Override
    public String getKey() {
        return String.valueOf(sid);
    }

    @Override
    public String getValue() {
        return name;
    }

    @Override
    public boolean isSelect() {
        return select;
    }

    @Override
    public void setSelect(boolean select) {
        this.select = select;
    }
}
