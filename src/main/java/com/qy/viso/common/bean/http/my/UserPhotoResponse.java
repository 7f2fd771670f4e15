package com.qy.viso.common.bean.http.my;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class UserPhotoResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /** How many album photos the user may keep. */
        private int maxCount;
        private List<UserPhoto> photo;

        public int getMaxCount() {
            return maxCount;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public List<UserPhoto> getPhoto() {
            return photo;
        }

        public void setPhoto(List<UserPhoto> photo) {
            this.photo = photo;
        }
    }

    /** One album photo: the upload key the server stores and the address it is shown from. */
    public static class UserPhoto implements Serializable {
        private String key;
        private String img_url;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
