package com.qy.viso.common.bean;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class IsPwdRoomResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

<<<<<<< HEAD
    public static class Data implements Serializable {
        /** 1 when the room needs a password. */
        private int isPwd;

        public int isPwd() {
            return isPwd;
        }

        public void setIsPwd(int isPwd) {
            this.isPwd = isPwd;
        }
=======
    /** Whether the room is locked. */
    public static class PwdRoom {
        private int pwd;

        public int isPwd() {
            return pwd;
        }

        public void setPwd(int pwd) {
            this.pwd = pwd;
        }

>>>>>>> live
    }
}
