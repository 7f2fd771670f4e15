/*
 * Forwards the result of GameUtil.startGame to the activity: a resolved URL is loaded on the UI
 * thread, and a failure exits the game.
 */
package com.qy.viso.game.activity;

import app.util.GameUtil;

class GameUrlCallback implements GameUtil.GameUrlListener {
    final FullScreenGameListActivity activity;

    GameUrlCallback(FullScreenGameListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGameUrlFetched(String url) {
        activity.runOnUiThread(() -> activity.loadGameUrl(url));
    }

    @Override
    public void onGameUrlFailed() {
        activity.onGameLoadFailed();
    }
}
