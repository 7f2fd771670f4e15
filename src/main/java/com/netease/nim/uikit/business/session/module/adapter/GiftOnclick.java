package com.netease.nim.uikit.business.session.module.adapter;

/**
 * Tap on a gift category title of GiftTitleAdapter.
 */
public interface GiftOnclick {
    void onClick(int position);
}
