package com.qy.viso.common.bean.http.my;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /u/frame/list: the avatar frames in the signed-in user's bag, the worn one marked.
 */
public class AvatarFrameListResponse extends HttpBaseResponse implements Serializable {
    private List<AvatarFrame> data;

    public List<AvatarFrame> getData() {
        return data;
    }

    public void setData(List<AvatarFrame> data) {
        this.data = data;
    }

    /** One frame: its id, shown name, SVGA animation url, expiry text and whether it is worn (1). */
    public static class AvatarFrame implements Serializable {
        private int id;
        private String name;
        private String head;
        private String expire;
        private int isUse;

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

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getExpire() {
            return expire;
        }

        public void setExpire(String expire) {
            this.expire = expire;
        }

        public int getIsUse() {
            return isUse;
        }

        public void setIsUse(int isUse) {
            this.isUse = isUse;
        }
    }
}
