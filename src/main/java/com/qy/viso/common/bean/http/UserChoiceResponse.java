/*
 * Holds a reply whose data is a list of key and value options, which ChoiceAdapter lists and marks
 * as selected. TagChoiceResponse.TagItem extends ChoiceItem, so changes here also reach the tag
 * picker.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.me.adapter.ChoiceAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class UserChoiceResponse extends HttpBaseResponse implements Serializable {
    private List<ChoiceItem> data;

    public List<ChoiceItem> getData() {
        return data;
    }

    public void setData(List<ChoiceItem> data) {
        this.data = data;
    }

    public static class ChoiceItem implements Serializable, ChoiceAdapter.SelectableItem {
        /** 1 when this area (a province) has a list of cities under it. */
        private int hasNext;
        private String key;
        /**
         * select is local list state. It starts false unless the reply carries it.
         */
        private boolean select;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        /**
         * Returns true only when hasNext is exactly 1. A 0, a missing value or any other number,
         * such as 2, gives false. The raw int stays readable through getHasNext.
         */
        public boolean hasNextLevel() {
            return hasNext == 1;
        }

        public int getHasNext() {
            return hasNext;
        }

        public void setHasNext(int hasNext) {
            this.hasNext = hasNext;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
