/*
 * Holds an earnings summary: data is a MyCash whose fields cover today, yesterday and the month.
 * Each period has a general text with bean and gold variants, alongside a daily task text and
 * link, a unit text and the int yuan. Every amount except yuan is a String, so this class does no
 * arithmetic, rounding or formatting, and the values are shown as the reply writes them.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of a backend path, parsed with fastjson; the fields are those the callers read.
 */
public class MyCashResponse extends HttpBaseResponse implements Serializable {
    private MyCash data;

    public MyCash getData() {
        return data;
    }

    public void setData(MyCash data) {
        this.data = data;
    }

    public static class MyCash implements Serializable {
        /**
         * daily_task and daily_task_url arrive as separate strings; nothing here checks that a
         * link exists when the text does.
         */
        private String daily_task;
        private String daily_task_url;
        private String month;
        /**
         * Text, not a number: a reply of "12.50" stays exactly "12.50" with no float rounding, but
         * summing month_bean with today_bean would need parsing first.
         */
        private String month_bean;
        private String month_gold;
        private String today;
        private String today_bean;
        private String today_gold;
        /**
         * Held apart from the amount strings; nothing here joins it to them.
         */
        private String unit;
        private String yesterday;
        private String yesterday_bean;
        private String yesterday_gold;
        /**
         * The only numeric amount in MyCash. It stays 0 when the reply omits it and holds values
         * up to 2,147,483,647.
         */
        private int yuan;

        public String getDaily_task() {
            return daily_task;
        }

        public void setDaily_task(String daily_task) {
            this.daily_task = daily_task;
        }

        public String getDaily_task_url() {
            return daily_task_url;
        }

        public void setDaily_task_url(String daily_task_url) {
            this.daily_task_url = daily_task_url;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getMonth_bean() {
            return month_bean;
        }

        public void setMonth_bean(String month_bean) {
            this.month_bean = month_bean;
        }

        public String getMonth_gold() {
            return month_gold;
        }

        public void setMonth_gold(String month_gold) {
            this.month_gold = month_gold;
        }

        public String getToday() {
            return today;
        }

        public void setToday(String today) {
            this.today = today;
        }

        public String getToday_bean() {
            return today_bean;
        }

        public void setToday_bean(String today_bean) {
            this.today_bean = today_bean;
        }

        public String getToday_gold() {
            return today_gold;
        }

        public void setToday_gold(String today_gold) {
            this.today_gold = today_gold;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getYesterday() {
            return yesterday;
        }

        public void setYesterday(String yesterday) {
            this.yesterday = yesterday;
        }

        public String getYesterday_bean() {
            return yesterday_bean;
        }

        public void setYesterday_bean(String yesterday_bean) {
            this.yesterday_bean = yesterday_bean;
        }

        public String getYesterday_gold() {
            return yesterday_gold;
        }

        public void setYesterday_gold(String yesterday_gold) {
            this.yesterday_gold = yesterday_gold;
        }

        public int getYuan() {
            return yuan;
        }

        public void setYuan(int yuan) {
            this.yuan = yuan;
        }
    }
}
