package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of /v1-1/match/getCfg and /live/videopa/getCfg: the match filter, one group per
 * condition with its options and the value the user chose (the value of the first option when none).
 */
public class FilterResponse extends HttpBaseResponse implements Serializable {
    private FilterData data;

    public FilterData getData() {
        return data;
    }

    public void setData(FilterData data) {
        this.data = data;
    }

    /** The filter groups. */
    public static class FilterData implements Serializable {
        private List<FilterGroup> list;

        public List<FilterGroup> getList() {
            return list;
        }

        public void setList(List<FilterGroup> list) {
            this.list = list;
        }

    }

    /** One condition: the parameter name, its title, options and the chosen value. */
    public static class FilterGroup implements Serializable {
        private String key;
        private String title;
        private String selected;
        private List<FilterOption> options;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSelected() {
            return selected;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }

        public List<FilterOption> getOptions() {
            return options;
        }

        public void setOptions(List<FilterOption> options) {
            this.options = options;
        }

    }

    /** One choice: the value sent and the text shown. */
    public static class FilterOption implements Serializable {
        private String value;
        private String name;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
