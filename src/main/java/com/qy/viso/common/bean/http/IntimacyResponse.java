package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * Reply carrying the intimacy level with a contact: the level reached, the score and the score of
 * the next level, and the texts of the video and voice call rates (bean for women, price for men).
 */
public class IntimacyResponse extends HttpBaseResponse implements Serializable {
    private Intimacy data;

    public Intimacy getData() {
        return data;
    }

    public void setData(Intimacy data) {
        this.data = data;
    }

    public static class Intimacy implements Serializable {
        private int level;
        private int score;
        private int nextlevel;
        private int nextscore;
        private CallRates bean;
        private CallRates price;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getNextlevel() {
            return nextlevel;
        }

        public void setNextlevel(int nextlevel) {
            this.nextlevel = nextlevel;
        }

        public int getNextscore() {
            return nextscore;
        }

        public void setNextscore(int nextscore) {
            this.nextscore = nextscore;
        }

        public CallRates getBean() {
            return bean;
        }

        public void setBean(CallRates bean) {
            this.bean = bean;
        }

        public CallRates getPrice() {
            return price;
        }

        public void setPrice(CallRates price) {
            this.price = price;
        }
    }

    /** The shown rate texts of a video call and of a voice call at this level. */
    public static class CallRates implements Serializable {
        private String live_txt;
        private String voice_txt;

        public String getLive_txt() {
            return live_txt;
        }

        public void setLive_txt(String live_txt) {
            this.live_txt = live_txt;
        }

        public String getVoice_txt() {
            return voice_txt;
        }

        public void setVoice_txt(String voice_txt) {
            this.voice_txt = voice_txt;
        }
    }
}
