package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /live/party/isPwdRoom: pwd 1 means the room asks for a password before entry.
 */
public class IsPwdRoomResponse extends HttpBaseResponse {
    private PwdRoom data;

    public PwdRoom getData() {
        return data;
    }

    public void setData(PwdRoom data) {
        this.data = data;
    }

    /** Whether the room is locked. */
    public static class PwdRoom {
        private int pwd;

        public int isPwd() {
            return pwd;
        }

        public void setPwd(int pwd) {
            this.pwd = pwd;
        }

    }

}
