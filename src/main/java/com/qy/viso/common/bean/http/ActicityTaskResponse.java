/*
 * Wraps the list of task pop-ups returned by the backend; each ActicityTask holds the texts, image
 * and jump target of one pop-up, plus its interval and id, all as Strings filled through the
 * setters.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;
import java.util.List;

/**
 * Reply of /task/getActivity: task pop-ups, each shown interval seconds after start.
 */
public class ActicityTaskResponse extends HttpBaseResponse {
    /**
     * data stays null when the reply lacks it, so callers must handle both that and an empty list.
     */
    private List<ActicityTask> data;

    public List<ActicityTask> getData() {
        return data;
    }

    public void setData(List<ActicityTask> data) {
        this.data = data;
    }

    /** One timed task pop-up. */
    public static class ActicityTask {
        private String id;
        /**
         * interval is a String, so a caller must parse it to a number before timing the pop-up,
         * and Integer.parseInt throws NumberFormatException on null or non-digit text.
         */
        private String interval;
        private String title;
        private String content;
        private String img;
        private String btnTxt;
        /**
         * jump_key and jump_value travel together as the target of the button, and both are null
         * when the reply omits them.
         */
        private String jump_key;
        private String jump_value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInterval() {
            return interval;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getBtnTxt() {
            return btnTxt;
        }

        public void setBtnTxt(String btnTxt) {
            this.btnTxt = btnTxt;
        }

        public String getJump_key() {
            return jump_key;
        }

        public void setJump_key(String jump_key) {
            this.jump_key = jump_key;
        }

        public String getJump_value() {
            return jump_value;
        }

        public void setJump_value(String jump_value) {
            this.jump_value = jump_value;
        }

    }

}
