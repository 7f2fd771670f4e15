package com.netease.nim.uikit;

/**
 * Told when the day's greeting match may be fetched (MainActivity loads the greeting users).
 */
public interface TodayCallBack {
    void todayCallBack();
}
