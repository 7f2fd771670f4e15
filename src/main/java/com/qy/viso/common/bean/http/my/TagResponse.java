package com.qy.viso.common.bean.http.my;

import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.adapter.FeaturesAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read. A user's
 * hobby tags come in groups (1 motion, 2 food, 3 music), each holding its chosen tags.
 */
public class TagResponse extends HttpBaseResponse implements Serializable {
    private List<Tags> data;

    public List<Tags> getData() {
        return data;
    }

    public void setData(List<Tags> data) {
        this.data = data;
    }

    /** One group of tags. */
    public static class Tags implements Serializable {
        private int id;
        private String name;
        private List<ChildTag> tags;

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

        public List<ChildTag> getTags() {
            return tags;
        }

        public void setTags(List<ChildTag> tags) {
            this.tags = tags;
        }
    }

    /** One tag (or skill); its name is what the profile's label lists show. */
    public static class ChildTag implements Serializable, FeaturesAdapter.FeatureItem {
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

        @Override
        public String getContent() {
            return name;
        }
    }
}
