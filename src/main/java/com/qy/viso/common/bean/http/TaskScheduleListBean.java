package com.qy.viso.common.bean.http;

import java.io.Serializable;

/**
 * One profile task of /dialog/checkInfoV2: its key (realpersonStatus, photo, vshow, marriage,
 * live_location, speak_lang), the shown title and whether it is done ("1") or not ("0").
 */
public class TaskScheduleListBean implements Serializable {
    private String name;
    private String title;
    private String isOk;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String isOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }
}
