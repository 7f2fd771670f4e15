/*
 * Handles a tap in the game picker sheet by closing the sheet and storing the tapped game's id on
 * the owning activity for the next room creation.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import com.qy.viso.agora.view.GameListView;
import com.qy.viso.common.bean.GameInfo;

class GameSelectListener implements GameListView.OnGameClickListener {

    final LivePreparePartyActivity activity;

    GameSelectListener(LivePreparePartyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGameClicked(GameInfo gameInfo) {
        Log.d(LivePreparePartyActivity.LOG_TAG, "xdf game selected: " + gameInfo);
        activity.dismissBottomSheet();
        // A null pick still closes the sheet but keeps the earlier id.
        if (gameInfo != null) {
            activity.selectedGameId = gameInfo.id;
        }
    }
}
