/*
 * Keeps owner-away and snapshot data fresh for the room rows currently attached to a RecyclerView.
 * A main-looper handler runs pollRunnable every 30 seconds while polling is on. startPolling,
 * resetPollTimer and a scroll returning to idle each replace any pending run with one 800 ms out.
 * Each refresh gathers up to 20 distinct eligible room ids from attached rows, calls
 * RoomPresenceApi, copies the returned fields into the adapter's RoomInfo list and redraws the
 * snapshot on matching visible rows. stopPolling cancels the schedule, and responses that arrive
 * after it are discarded.
 */
package com.qy.viso.live.preview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.live.adapter.RoomListV2Adapter;

import io.agora.vlive.protocol.model.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.preview.PreviewImages;

public final class RoomPresencePoller {
    private static final int POLL_INTERVAL_MS = 30000;
    /**
     * Refreshes within 5 s of the last sent request are skipped. For example, a request sent at
     * t=0 and a scroll idling at 3 s gives a run at 3.8 s that sends nothing; the next attempt is
     * then 30 s later.
     */
    private static final long MIN_REFRESH_INTERVAL_MS = 5000;
    private static final int MAX_BATCH_SIZE = 20;

    private final RecyclerView recyclerView;
    private final RoomListV2Adapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean polling = false;
    private boolean scrolling = false;
    private long lastRefreshMillis = 0;

    /**
     * Rescheduling depends on polling, so a stop during this run ends the chain.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            refreshVisibleRooms();
            if (polling) {
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    public RoomPresencePoller(RecyclerView recyclerView, RoomListV2Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any non-idle scroll state blocks refreshes. Returning to idle replaces the
                // pending run with one 800 ms later, so updates follow soon after the list
                // settles.
                scrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
                if (!scrolling && polling) {
                    handler.removeCallbacks(pollRunnable);
                    handler.postDelayed(pollRunnable, 800);
                }
            }
        });
    }

    public void startPolling() {
        if (polling) return;
        polling = true;
        // Removing first keeps at most one pending run in the queue.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 800);
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacks(pollRunnable);
    }

    public void resetPollTimer() {
        if (!polling) return;
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 800);
    }

    private void refreshVisibleRooms() {
        if (!polling || scrolling || !adapter.isHomeEnabled()) return;

        long currentTime = System.currentTimeMillis();
        // lastRefreshMillis starts at 0, so the first refresh always passes this check.
        if (currentTime - lastRefreshMillis < MIN_REFRESH_INTERVAL_MS) return;

        List<String> roomIds = new ArrayList<>();
        // Only attached child views are read; contains() drops repeated ids, and the loop stops at
        // 20 distinct ids.
        for (int i = 0; i < recyclerView.getChildCount() && roomIds.size() < MAX_BATCH_SIZE; i++) {
            View itemView = recyclerView.getChildAt(i);
            RoomInfo roomInfo = findRoomInfo(itemView);
            if (roomInfo != null && !roomIds.contains(roomInfo.roomId)) {
                roomIds.add(roomInfo.roomId);
            }
        }

        if (roomIds.isEmpty()) return;

        // The timestamp is recorded only when a request is actually sent, so an empty pass does
        // not use up the 5 s window.
        lastRefreshMillis = currentTime;

        RoomPresenceApi.fetchRoomPresence(roomIds, new RoomPresenceApi.PresenceCallback() {
            @Override
            public void onPresenceLoaded(Map<String, RoomPresenceResponse.Room> presenceByRoomId) {
                // A response that arrives after stopPolling, or that holds no rooms, changes
                // nothing.
                if (!polling || presenceByRoomId.isEmpty()) return;

                // Update data models
                for (RoomInfo roomInfo : adapter.getData()) {
                    RoomPresenceResponse.Room presence = roomInfo == null ? null : presenceByRoomId.get(roomInfo.roomId);
                    if (presence != null) {
                        roomInfo.ownerAway = presence.ownerAway;
                        roomInfo.snapshotUrl = presence.snapshotUrl;
                        roomInfo.snapshotAt = presence.snapshotAt;
                    }
                }

                // Update visible item views
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View itemView = recyclerView.getChildAt(i);
                    RoomInfo roomInfo = findRoomInfo(itemView);
                    // Only rows whose id appears in the response are redrawn, using the values
                    // just copied into their model.
                    if (roomInfo != null && presenceByRoomId.containsKey(roomInfo.roomId)) {
                        View background = itemView.findViewById(R.id.live_room_list_item_background);
                        if (background instanceof ViewGroup) {
                            PreviewImages.showSnapshot((ViewGroup) background, itemView.findViewById(R.id.room_avatar),
                                    roomInfo.snapshotUrl, roomInfo.snapshotAt, roomInfo.ownerAway);
                        }
                    }
                }
            }
        });
    }

    private RoomInfo findRoomInfo(View itemView) {
        if (itemView == null) return null;
        // Subtracting the header count turns the holder position into a data index; with 1 header,
        // position 3 maps to index 2. A holder with no position (-1) gives a negative index and is
        // rejected below.
        int adapterPosition = recyclerView.getChildViewHolder(itemView).getAdapterPosition() - adapter.getHeaderLayoutCount();
        if (adapterPosition < 0 || adapterPosition >= adapter.getData().size()) return null;
        RoomInfo roomInfo = adapter.getData().get(adapterPosition);
        // Rows count only when homeRowType is 0, isHome is false, type is 2, ownerDual is not 1
        // and roomId is non-empty.
        if (roomInfo == null || roomInfo.homeRowType != 0 || roomInfo.isHome) return null;
        if (roomInfo.type != 2 || roomInfo.ownerDual == 1) return null;
        if (TextUtils.isEmpty(roomInfo.roomId)) return null;
        return roomInfo;
    }
}
