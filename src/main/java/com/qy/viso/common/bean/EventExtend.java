/*
 * Holds the red and blue EventPkTeam references, each set and read on its own; either stays null
 * until its setter runs.
 */
package com.qy.viso.common.bean;

/**
 * PK 消息额外信息，队伍信息{@link EventPkTeam}
 */
public class EventExtend {


    private EventPkTeam teamRed;

    private EventPkTeam teamBlue;


    public EventPkTeam getTeamBlue() {
        return teamBlue;
    }

    public EventPkTeam getTeamRed() {
        return teamRed;
    }

    public void setTeamBlue(EventPkTeam teamBlue) {
        this.teamBlue = teamBlue;
    }

    public void setTeamRed(EventPkTeam teamRed) {
        this.teamRed = teamRed;
    }


}
