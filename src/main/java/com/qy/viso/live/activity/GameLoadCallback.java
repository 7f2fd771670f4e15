package com.qy.viso.live.activity;

import com.qy.viso.common.bean.GameInfo;

import app.util.GameUtil;

/** Loads the fetched game URL, falling back to the game's own URL on failure. */
class GameLoadCallback implements GameUtil.GameUrlListener {
    final LiveRoomActivity liveRoom;
    final GameInfo info;

    GameLoadCallback(LiveRoomActivity activity, GameInfo info) {
        liveRoom = activity;
        this.info = info;
    }

    @Override
    public void onGameUrlFetched(String url) {
        liveRoom.runOnUiThread(() -> liveRoom.loadGameWithUrl(url));
    }

    @Override
    public void onGameUrlFailed() {
        liveRoom.runOnUiThread(() -> liveRoom.loadGameWithUrl(info.url));
    }
}
