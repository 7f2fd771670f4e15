/*
 * Sends one batched presence request for room ids and hands the caller a map from roomId to the
 * returned room data. Up to 20 non-empty ids are joined with commas into the roomIds parameter.
 * The callback runs only on a successful response with result 1, so failures produce no call at
 * all.
 */
package com.qy.viso.live.preview;

import com.loopj.android.http.RequestParams;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

public abstract class RoomPresenceApi {
    /**
     * Ids past the first 20 non-empty ones are left out of the request.
     */
    private static final int MAX_BATCH_SIZE = 20;

    public interface PresenceCallback {
        void onPresenceLoaded(Map<String, RoomPresenceResponse.Room> presenceByRoomId);
    }

    public static void fetchRoomPresence(Collection<String> roomIds, final PresenceCallback callback) {
        // With null or empty input, no request is made and the callback never runs.
        if (roomIds == null || roomIds.isEmpty()) return;

        StringBuilder joinedIds = new StringBuilder();
        int count = 0;
        // Null and empty ids are skipped without counting toward the cap, so ["a", "", "b"]
        // becomes "a,b". Duplicates are not removed here.
        for (String roomId : roomIds) {
            if (roomId == null || roomId.isEmpty()) continue;
            if (count >= MAX_BATCH_SIZE) break;
            if (joinedIds.length() > 0) joinedIds.append(',');
            joinedIds.append(roomId);
            count++;
        }

        HashMap<String, String> params = AppUtils.buildBaseParams();
        params.put("roomIds", joinedIds.toString());

        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/live/party/room_presence"), new RequestParams(params),
                new BaseJsonHandler(RoomPresenceResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        // A null callback, a response of another type or a result other than 1 all
                        // end silently.
                        if (callback == null || !(baseResponse instanceof RoomPresenceResponse) || baseResponse.getResult() != 1) return;
                        RoomPresenceResponse response = (RoomPresenceResponse) baseResponse;
                        // Missing data or rooms give the callback an empty map. A later room with
                        // the same roomId overwrites the earlier one.
                        Map<String, RoomPresenceResponse.Room> roomMap = new HashMap<>();
                        if (response.data != null && response.data.rooms != null) {
                            for (RoomPresenceResponse.Room room : response.data.rooms) {
                                if (room != null && room.roomId != null) {
                                    roomMap.put(room.roomId, room);
                                }
                            }
                        }
                        callback.onPresenceLoaded(roomMap);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
    }
}
