package com.qy.viso.live.activity;

import app.util.GameUtil;

/** Loads the fetched game URL or closes the game UI on failure. */
class GameUrlCallback implements GameUtil.GameUrlListener {
    final LiveRoomActivity liveRoom;

    GameUrlCallback(LiveRoomActivity activity) {
        liveRoom = activity;
    }

    @Override
    public void onGameUrlFetched(String url) {
        liveRoom.runOnUiThread(() -> liveRoom.loadGameWithUrl(url));
    }

    @Override
    public void onGameUrlFailed() {
        liveRoom.runOnUiThread(() -> liveRoom.closeGameInternal());
    }
}
