/*
 * Two levels of nesting lead to the pop-up: data holds a NewReward, whose dialog holds the icon,
 * content and tips strings. A caller must check data and then dialog for null before reading any
 * text, since either can be absent in a reply.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

/**
 * Reply of /event/daily_login_bonus: on success, the reward pop-up to show.
 */
public class NewRewardResponse extends HttpBaseResponse {
    private NewReward data;

    public NewReward getData() {
        return data;
    }

    public void setData(NewReward data) {
        this.data = data;
    }

    /** The reward of the day. */
    public static class NewReward {
        private RewardDialog dialog;

        public RewardDialog getDialog() {
            return dialog;
        }

        public void setDialog(RewardDialog dialog) {
            this.dialog = dialog;
        }

    }

    /** What the reward pop-up shows. */
    public static class RewardDialog {
        /**
         * Kept as the string the reply sends; nothing here loads or checks it.
         */
        private String icon;
        private String content;
        private String tips;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

    }

}
