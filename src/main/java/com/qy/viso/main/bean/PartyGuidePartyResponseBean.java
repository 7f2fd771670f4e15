package com.qy.viso.main.bean;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /live/party/guideParty: where the guide bubble leads (type 1 a room, 2 a chat).
 */
public class PartyGuidePartyResponseBean extends HttpBaseResponse {
    private PartyGuide data;

    public PartyGuide getData() {
        return data;
    }

    public void setData(PartyGuide data) {
        this.data = data;
    }

    /** The room or user the bubble opens. */
    public static class PartyGuide {
        private int type;
        private String id;
        private String name;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
