package com.qy.viso.live.bean;

import java.io.Serializable;

/**
 * One prize on the daily lottery wheel: its id, shown name and icon url.
 */
public class LiveWheellotteryListBean implements Serializable {
    private int id;
    private String name;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
