/*
 * Keeps an ordered list of rooms and a cursor into it, for stepping between rooms. setRooms fills
 * the list from RoomInfo entries, keeping a password-protected room only when it is the given
 * room. setCurrentRoom then points the index at a room id. getNext and getPrevious wrap around the
 * ends, and both return null when there is no valid index or fewer than two rooms. removeRoom
 * drops a room other than the current one and then re-resolves the index.
 */
package compat.party;

import android.text.TextUtils;
import android.util.Log;

import app.room.RoomModel;

import io.agora.vlive.protocol.model.model.RoomInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomList {
    private static final String TAG = "a";

    private final List rooms = new ArrayList<RoomModel>();
    private String currentRoomId;
    /**
     * -1 means no current room yet, which makes hasValidIndex false until setCurrentRoom runs on a
     * non-empty list.
     */
    private int index = -1;

    public RoomModel getCurrent() {
        if (!hasValidIndex()) {
            return null;
        }

        return (RoomModel) this.rooms.get(this.index);
    }

    public RoomModel getNext() {
        if (!hasValidIndex()) {
            return null;
        }

        // With one room there is no other room to move to, so null is returned instead of the
        // current room.
        if (this.rooms.size() <= 1) {
            return null;
        }

        // Wraps forward: with 3 rooms and index 2, (2 + 1) % 3 = 0.
        int nextIndex = (this.index + 1) % this.rooms.size();
        Log.d(TAG, "xdf next index " + nextIndex);
        return (RoomModel) this.rooms.get(nextIndex);
    }

    public RoomModel getPrevious() {
        if (!hasValidIndex()) {
            return null;
        }

        if (this.rooms.size() <= 1) {
            return null;
        }

        // Size is added before subtracting so the operand stays non-negative: index 0 of 3 gives
        // (0 + 3 - 1) % 3 = 2.
        int prevIndex = (this.index + this.rooms.size() - 1)
                % this.rooms.size();

        Log.d(TAG, "xdf prev index " + prevIndex);
        return (RoomModel) this.rooms.get(prevIndex);
    }

    public boolean isLooping() {
        return false;
    }

    public int getCount() {
        return this.rooms.size();
    }

    public boolean hasValidIndex() {
        return !this.rooms.isEmpty()
                && this.index >= 0
                && this.index < this.rooms.size();
    }

    public void removeRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        for (Iterator iterator = this.rooms.iterator(); iterator.hasNext(); ) {
            RoomModel room = (RoomModel) iterator.next();

            // Only the first matching room is removed, and the current room is never removed.
            if (roomId.equals(room.roomId) && !roomId.equals(this.currentRoomId)) {
                iterator.remove();
                break;
            }
        }

        // Removal can shift positions, so the index is looked up again from the stored current id;
        // a null id leaves the index unchanged.
        setCurrentRoom(this.currentRoomId);
    }

    public void setCurrentRoom(String roomId) {
        Log.d(TAG, "set room Id " + roomId);
        if (roomId == null) {
            return;
        }

        this.currentRoomId = roomId;
        // If the id is not in the list, the index stays 0, so getCurrent then returns the first
        // room whenever the list is non-empty.
        this.index = 0;
        for (int i = 0; i < this.rooms.size(); i ++) {
            RoomModel room = (RoomModel) this.rooms.get(i);
            if (roomId.equals(room.roomId)){
                this.index = i;
                break;
            }
        }
    }

    public void setRooms(List roomInfos, String roomId) {
        // The list is cleared before the null check, so null input empties it. The index is left
        // as it was here, and setCurrentRoom realigns it.
        this.rooms.clear();

        if (roomInfos == null) {
            return;
        }

        for (Iterator iterator = roomInfos.iterator(); iterator.hasNext(); ) {
            RoomInfo roomInfox = (RoomInfo) iterator.next();

            // Password-protected rooms are only kept when they are the given room
            if (roomInfox != null
                    && (!roomInfox.hasPassword()
                    || roomId != null
                    && roomId.equals(roomInfox.roomId))) {
                // Entries that fromRoomInfo turns into null are skipped.
                RoomModel room = RoomModel.fromRoomInfo(roomInfox);
                if (room != null) {
                    this.rooms.add(room);
                }
            }
        }
    }
}
