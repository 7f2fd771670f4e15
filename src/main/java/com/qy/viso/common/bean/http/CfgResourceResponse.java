package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class CfgResourceResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String isRemind;
        private String isnew;
        private String nickname;
        private String talnevia;
        private int unfinish;

        public String getIsRemind() {
            return isRemind;
        }

        public void setIsRemind(String isRemind) {
            this.isRemind = isRemind;
        }

        public String getIsnew() {
            return isnew;
        }

        public void setIsnew(String isnew) {
            this.isnew = isnew;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTalnevia() {
            return talnevia;
        }

        public void setTalnevia(String talnevia) {
            this.talnevia = talnevia;
        }

        public int getUnfinish() {
            return unfinish;
        }

        public void setUnfinish(int unfinish) {
            this.unfinish = unfinish;
        }
    }
}
