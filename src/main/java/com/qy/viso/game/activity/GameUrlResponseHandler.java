/*
 * Handles the server reply that resolves a game's play URL: result 1 loads the returned URL on the
 * UI thread, and a network failure or any other result calls onGameLoadFailed, which exits the
 * game.
 */
package com.qy.viso.game.activity;

import android.util.Log;

import com.qy.viso.common.bean.http.GameUrlResponse;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

class GameUrlResponseHandler extends BaseJsonHandler {
    final FullScreenGameListActivity activity;

    GameUrlResponseHandler(FullScreenGameListActivity activity, Class dataClass) {
        super(dataClass);
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable t) {
        Log.e(FullScreenGameListActivity.TAG, "获取动态游戏URL失败: " + (t != null ? t.getMessage() : "unknown"));
        activity.onGameLoadFailed();
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        // Drops replies that arrive after onDestroy; a missing data object still passes a null URL
        // on, which loadGameUrl treats as a failure.
        if (activity.destroyed) return;
        if (response.getResult() == 1) {
            GameUrlResponse gameUrlResponse = (GameUrlResponse) response;
            final String url = gameUrlResponse.getData() != null ? gameUrlResponse.getData().getUrl() : null;
            activity.runOnUiThread(() -> activity.loadGameUrl(url));
        } else {
            activity.onGameLoadFailed();
        }
    }
}
