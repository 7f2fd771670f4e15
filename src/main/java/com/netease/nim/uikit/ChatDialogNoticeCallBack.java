package com.netease.nim.uikit;

/**
 * Told when a match notice asks the main screen to offer a chat partner.
 */
public interface ChatDialogNoticeCallBack {
    void chatDialogCallBack();
}
