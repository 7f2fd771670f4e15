/*
 * Pairs a tag's int id with its name; unlike Skill, it has no selection state and fills no adapter
 * role.
 */
package com.qy.viso.common.bean;

import java.io.Serializable;

/**
 * A skill tag shown on a user card.
 */
public class SkillBean implements Serializable {
    private int id;
    private String name;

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

}
