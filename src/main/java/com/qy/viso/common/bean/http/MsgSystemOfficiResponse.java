package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MsgSystemOfficiResponse extends HttpBaseResponse implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private List<MsgSystem> list;

        public List<MsgSystem> getList() {
            return list;
        }

        public void setList(List<MsgSystem> list) {
            this.list = list;
        }
    }

    /**
     * One official message: title, text, optional image, and a link (url; cat 300 an in-app key
     * with its value, cat 302 a web page) shown under the tips label.
     */
    public static class MsgSystem implements Serializable {
        private String title;
        private String content;
        private String image;
        private String url;
        private String tips;
        private String value;
        private int cat;
        private long timeline;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getImage() { return image; }
        public void setImage(String image) { this.image = image; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getTips() { return tips; }
        public void setTips(String tips) { this.tips = tips; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public int getCat() { return cat; }
        public void setCat(int cat) { this.cat = cat; }
        public long getTimeline() { return timeline; }
        public void setTimeline(long timeline) { this.timeline = timeline; }
    }
}
