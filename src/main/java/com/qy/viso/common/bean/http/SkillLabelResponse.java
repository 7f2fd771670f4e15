package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import com.qy.viso.common.bean.Skill;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class SkillLabelResponse extends HttpBaseResponse implements Serializable {
    private List<Skill> data;

    public List<Skill> getData() {
        return data;
    }

    public void setData(List<Skill> data) {
        this.data = data;
    }
}
