/*
 * Holds a mutable room record built from either a room-list entry or an enter-room response, and
 * picks a cover image by fallback. The two factories treat missing input differently: fromRoomInfo
 * returns null without a usable room id, while fromEnterResponse always returns a model and uses
 * its own arguments as defaults.
 */
package app.room;

import android.text.TextUtils;

import com.google.gson.Gson;

import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;

import live.preview.PreviewImages;

public class RoomModel {

    public String roomName;
    public String roomId;
    public int ownerId;
    public int userCount;
    public int roomType;
    public String thumbnail;
    public String avatar;
    public String ownerAvatar;
    public int ownerDual;
    public int ownerAway;
    public String snapshotUrl;
    public long snapshotTime;

    private static final Gson gson = new Gson();

    /**
     * Returns null when roomInfo is null or its roomId is null or empty. The owner avatar comes
     * from getOwner() when present, else from the first entry of hosts, else it stays null; an
     * empty hosts list counts as absent.
     */
    public static RoomModel fromRoomInfo(RoomInfo roomInfo) {
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.roomId)) {
            RoomModel item = new RoomModel();
            item.roomId = roomInfo.roomId;
            item.roomName = roomInfo.roomName;
            item.thumbnail = roomInfo.thumbnail;
            item.avatar = roomInfo.avatar;
            item.ownerId = roomInfo.ownerId;
            item.userCount = roomInfo.currentUsers;
            item.roomType = roomInfo.type;
            item.ownerDual = roomInfo.ownerDual;
            item.ownerAway = roomInfo.ownerAway;
            item.snapshotUrl = roomInfo.snapshotUrl;
            item.snapshotTime = roomInfo.snapshotAt;
            if (roomInfo.getOwner() != null) {
                item.ownerAvatar = roomInfo.getOwner().talnevia;
            } else if (roomInfo.hosts != null && !roomInfo.hosts.isEmpty()) {
                item.ownerAvatar = roomInfo.hosts.get(0).talnevia;
            }
            return item;
        }
        return null;
    }

    /**
     * The roomId, roomName and roomType arguments survive only when srcRoomInfo is null; otherwise
     * each is overwritten from the response, even with null or zero.
     */
    public static RoomModel fromEnterResponse(String roomId, String roomName, int roomType, EnterRoomResponse.RoomInfo srcRoomInfo) {
        RoomModel item = new RoomModel();
        item.roomId = roomId;
        item.roomName = roomName;
        item.roomType = roomType;
        if (srcRoomInfo != null) {
            item.roomId = srcRoomInfo.roomId;
            item.roomName = srcRoomInfo.roomName;
            item.ownerId = srcRoomInfo.ownerId;
            item.userCount = srcRoomInfo.currentUsers;
            item.roomType = srcRoomInfo.type;
            if (srcRoomInfo.owner != null) {
                item.ownerAvatar = srcRoomInfo.owner.talnevia;
                // avatar is never set earlier on a fresh model, so whenever an owner is present it
                // also receives the owner's avatar.
                if (TextUtils.isEmpty(item.avatar)) {
                    item.avatar = srcRoomInfo.owner.talnevia;
                }
            }
        }
        return item;
    }

    /**
     * True only when roomId is non-empty and roomType is exactly 2.
     */
    public boolean isLiveRoom() {
        return !TextUtils.isEmpty(roomId) && roomType == 2;
    }

    /**
     * Gets the snapshot if it is still fresh; otherwise the thumbnail,
     * then the avatar, then the owner's avatar.
     */
    public String coverUrl() {
        if (PreviewImages.isSnapshotFresh(snapshotUrl, snapshotTime, ownerAway)) {
            return snapshotUrl;
        }
        if (!TextUtils.isEmpty(thumbnail)) {
            return thumbnail;
        }
        if (!TextUtils.isEmpty(avatar)) {
            return avatar;
        }
        // Reached when the other three choices fail, so the result may be null or empty.
        return ownerAvatar;
    }

}
