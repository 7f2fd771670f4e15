package com.qy.viso.common.bean.http.pay;

import androidx.fragment.app.Fragment;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Data bean parsed with fastjson from backend replies; the fields are those the callers read.
 */
public class CountryTab implements Serializable {
    /** Builds the page fragment for a tab (CreatorPagerAdapter calls it on first show). */
    public interface Creator {
        Fragment create(CountryTab tab);
    }

    private transient Creator creator;
    private String name;
    private String sid;

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
