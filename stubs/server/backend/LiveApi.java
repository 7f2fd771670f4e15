/*
 * Backend stand-in paths of the live-room jobs: opening a room (go live), the room list, entering
 * and leaving a room, the audience list, the presence tick and the host's background state. Rooms
 * live in memory; the live module's replies carry "code" (1 = success) rather than "result".
 * Opening a room without a password invites the owner's followers who are signed in (ImNotices).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LiveApi {

    static final int NOT_SIGNED_IN = -1001;
    static final int NO_ROOM = -2001;
    static final int ROOM_ENDED = -2002;
    static final int WRONG_PASSWORD = -2003;

    /** One open (or ended) room. */
    static final class Room {
        final String roomId;
        final int ownerId;
        String name;
        int type;
        int gameId;
        String pwd;
        int state = 1;
        final long createTime = System.currentTimeMillis();
        long endTime;
        final Set<Integer> audience = new LinkedHashSet<>();
        final Map<Integer, Long> lastTick = new LinkedHashMap<>();
        /** Users whose password for this room was checked (checkPwd). */
        final Set<Integer> passed = new LinkedHashSet<>();
        /** The host's app is in the background (update_background_state). */
        boolean ownerBackground;

        Room(String roomId, int ownerId) {
            this.roomId = roomId;
            this.ownerId = ownerId;
        }

        String channelName() {
            return String.format("party%08d", Integer.parseInt(roomId));
        }

        /** The host is away: the app went to the background, or the host stopped ticking. */
        boolean ownerAway() {
            Long last = lastTick.get(ownerId);
            return ownerBackground || System.currentTimeMillis() - (last == null ? createTime : last) > AWAY_MILLIS;
        }
    }

    private static final Map<String, Room> ROOMS = new LinkedHashMap<>();

    /**
     * The phases of a PK: status (1 fight, 2 strike, 4 result) and seconds, then the countdown the
     * client shows; the PK starts this many seconds after it is accepted.
     */
    static final int[][] PK_PHASES = {{1, 420, 180}, {2, 90, 90}, {1, 150, 150}, {4, 180, 180}};
    static final int PK_DELAY_S = 5;

    /** A PK battle between two open rooms; scores are the gift values each room took in. */
    static final class Pk {
        final long pkId;
        final Room room1;
        final Room room2;
        final long start = System.currentTimeMillis();
        int score1;
        int score2;

        Pk(long pkId, Room room1, Room room2) {
            this.pkId = pkId;
            this.room1 = room1;
            this.room2 = room2;
        }

        /** Status and seconds left of the phase now running; status 0 once all are over. */
        int[] phase() {
            if (room1.state != 1 || room2.state != 1) {
                return new int[]{0, 0};
            }
            // The first phase's clock starts once the opening delay has passed.
            long elapsed = Math.max(0, (System.currentTimeMillis() - start) / 1000 - PK_DELAY_S);
            for (int[] p : PK_PHASES) {
                if (elapsed < p[1]) {
                    return new int[]{p[0], (int) (p[1] - elapsed)};
                }
                elapsed -= p[1];
            }
            return new int[]{0, 0};
        }

        long timeLeft() {
            return phase()[1];
        }

        /** Over once all phases ran or either room has ended. */
        boolean over() {
            return phase()[0] == 0;
        }

        /** Gifts count while the hosts still fight (not in the result phase or after). */
        boolean scoring() {
            int status = phase()[0];
            return status == 1 || status == 2;
        }

        /** Known once the fighting is over; null for a draw. */
        String winner() {
            if (scoring() || score1 == score2) {
                return null;
            }
            return String.valueOf(score1 > score2 ? room1.ownerId : room2.ownerId);
        }
    }

    /** The PK of each room (both rooms of a PK map to it), until another one replaces it. */
    private static final Map<String, Pk> PKS = new LinkedHashMap<>();
    private static long nextPkId = 1;
    private static int nextRoomId = 1001;

    private LiveApi() {
    }

    static void register() {
        BackendServer.route("/live/party/create_room", LiveApi::createRoom);
        BackendServer.route("/live/party/room_list", LiveApi::roomList);
        BackendServer.route("/live/party/enter_room", LiveApi::enterRoom);
        BackendServer.route("/live/party/leave_room", LiveApi::leaveRoom);
        BackendServer.route("/live/party/audience_list", LiveApi::audienceList);
        BackendServer.route("/live/party/tick", LiveApi::tick);
        BackendServer.route("/live/party/update_background_state", LiveApi::updateBackgroundState);
        BackendServer.route("/live/party/isPwdRoom", LiveApi::isPwdRoom);
        BackendServer.route("/live/party/get_room", LiveApi::getRoom);
        BackendServer.route("/live/party/checkPwd", LiveApi::checkPwd);
        BackendServer.route("/live/party/get_seal_v2", LiveApi::seal);
        BackendServer.route("/live/party/room_presence", LiveApi::roomPresence);
        BackendServer.route("/live/party/check_access", LiveApi::checkAccess);
        BackendServer.route("/live/party/send_gift", LiveApi::sendGift);
        BackendServer.route("/live/pk/getPkProcess", LiveApi::pkProcess);
        BackendServer.route("/live/pk/accept", LiveApi::pkAccept);
        BackendServer.route("/live/pk/reject", LiveApi::pkReject);
        BackendServer.route("/live/pk/sync", LiveApi::pkSync);
        BackendServer.route("/live/pk/state", LiveApi::pkState);
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 1);
        o.put("msg", "success");
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static Store.User user(int uid) {
        return BackendServer.store().user(uid);
    }

    private static JSONObject owner(Room room) {
        Store.User u = user(room.ownerId);
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(room.ownerId));
        o.put("nickname", u == null ? null : u.nickname);
        o.put("talnevia", u == null ? null : u.talnevia);
        return o;
    }

    /** The room as EnterRoomResponse.RoomInfo and the list's RoomInfo read it. */
    private static JSONObject roomJson(Room room) {
        JSONObject o = new JSONObject(true);
        o.put("roomId", room.roomId);
        o.put("roomName", room.name);
        o.put("channelName", room.channelName());
        o.put("type", room.type);
        o.put("state", room.state);
        o.put("ownerId", room.ownerId);
        o.put("gameId", room.gameId);
        o.put("currentUsers", room.audience.size());
        o.put("totalUsers", room.lastTick.size());
        JSONObject owner = owner(room);
        o.put("owner", owner);
        o.put("avatar", owner.getString("talnevia"));
        // A live room's host streams a second, small video (dual stream); cards may preview it
        // while the host is there and the room is open to all.
        o.put("ownerDual", room.type == 2 ? 1 : 0);
        o.put("ownerPreview", room.type == 2 && room.state == 1 && room.pwd == null && !room.ownerAway() ? 1 : 0);
        return o;
    }

    /** Opens a room for the signed-in user; an open room of theirs is reused with the new name. */
    static synchronized JSONObject createRoom(BackendServer.Request r) {
        if (r.user == null) {
            return error(NOT_SIGNED_IN, "Please sign in");
        }
        Room room = null;
        for (Room each : ROOMS.values()) {
            if (each.ownerId == r.user.uid && each.state == 1) {
                room = each;
            }
        }
        if (room == null) {
            room = new Room(String.valueOf(nextRoomId++), r.user.uid);
            ROOMS.put(room.roomId, room);
        }
        String name = r.get("roomName");
        room.name = name.isEmpty() ? (r.user.nickname == null ? "Room " + room.roomId : r.user.nickname) : name;
        room.type = r.getInt("type", 2);
        room.gameId = r.getInt("gameId", 0);
        room.pwd = r.get("pwd").isEmpty() ? null : r.get("pwd");
        if (room.pwd == null) {
            ImNotices.roomInvite(r.user, room.roomId);
        }
        return ok(roomJson(room));
    }

    /** Open rooms of one type (0 = all), newest first, a page at a time from page 0 (RoomListResponse). */
    static synchronized JSONObject roomList(BackendServer.Request r) {
        int type = r.getInt("type", 0);
        int page = Math.max(0, r.getInt("page", 0));
        int size = Math.max(1, r.getInt("pageSize", 20));
        List<Room> open = new ArrayList<>();
        for (Room room : ROOMS.values()) {
            if (room.state == 1 && (type == 0 || room.type == type)) {
                open.add(0, room);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = page * size; i < Math.min(open.size(), (page + 1) * size); i++) {
            list.add(roomJson(open.get(i)));
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        data.put("total", open.size());
        return ok(data);
    }

    /**
     * Enters a room: the user joins its audience and gets the room, their role, whether the host is
     * away and the running PK. A password room asks for its password first (pwdRequired 1).
     */
    static synchronized JSONObject enterRoom(BackendServer.Request r) {
        if (r.user == null) {
            return error(NOT_SIGNED_IN, "Please sign in");
        }
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return error(NO_ROOM, "The room does not exist");
        }
        JSONObject data = new JSONObject(true);
        if (room.pwd != null && room.ownerId != r.user.uid && !room.passed.contains(r.user.uid)) {
            data.put("pwdRequired", 1);
            JSONObject reply = error(WRONG_PASSWORD, "This room needs a password");
            reply.put("data", data);
            return reply;
        }
        if (room.state == 1) {
            room.audience.add(r.user.uid);
            room.lastTick.put(r.user.uid, System.currentTimeMillis());
        }
        data.put("room", roomJson(room));
        JSONObject me = new JSONObject(true);
        me.put("userId", String.valueOf(r.user.uid));
        me.put("nickname", r.user.nickname);
        me.put("isManager", room.ownerId == r.user.uid ? 1 : 0);
        data.put("user", me);
        Pk pk = PKS.get(room.roomId);
        if (pk != null && !pk.over()) {
            data.put("pk", pkInfo(pk));
        }
        data.put("ownerAway", room.ownerAway() ? 1 : 0);
        data.put("pwdRequired", 0);
        return ok(data);
    }

    /** Leaves a room; the owner leaving ends it. */
    static synchronized JSONObject leaveRoom(BackendServer.Request r) {
        if (r.user == null) {
            return error(NOT_SIGNED_IN, "Please sign in");
        }
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return error(NO_ROOM, "The room does not exist");
        }
        room.audience.remove(r.user.uid);
        if (room.ownerId == r.user.uid && room.state == 1) {
            room.state = 0;
            room.endTime = System.currentTimeMillis();
            room.audience.clear();
        }
        return ok(roomJson(room));
    }

    /** The users in the room, newest first (AudienceListResponse). */
    static synchronized JSONObject audienceList(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return error(NO_ROOM, "The room does not exist");
        }
        List<Integer> ids = new ArrayList<>(room.audience);
        JSONArray list = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Store.User u = user(ids.get(i));
            JSONObject o = new JSONObject(true);
            o.put("userId", String.valueOf(ids.get(i)));
            o.put("nickname", u == null ? null : u.nickname);
            o.put("talnevia", u == null ? null : u.talnevia);
            list.add(o);
        }
        return ok(list);
    }

    /** Presence tick: true while the user is in the open room (BooleanResponse). */
    static synchronized JSONObject tick(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        if (r.user == null || room == null) {
            return error(NO_ROOM, "The room does not exist");
        }
        if (room.state != 1) {
            return error(ROOM_ENDED, "The live has ended");
        }
        boolean in = room.audience.contains(r.user.uid) || room.ownerId == r.user.uid;
        if (in) {
            room.lastTick.put(r.user.uid, System.currentTimeMillis());
        }
        return ok(in);
    }

    /**
     * The host's app went to the background (isBackground 1) or came back (0); viewers then see the
     * host as away ("result" style, HttpBaseResponse).
     */
    static synchronized JSONObject updateBackgroundState(BackendServer.Request r) {
        if (r.user == null) {
            return BackendServer.error(NOT_SIGNED_IN, "Please sign in");
        }
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null || room.ownerId != r.user.uid) {
            return BackendServer.error(NO_ROOM, "The room does not exist");
        }
        room.ownerBackground = r.getInt("isBackground", 0) == 1;
        return BackendServer.ok(null);
    }

    /** Whether a room needs a password (IsPwdRoomResponse, "result" style). */
    static synchronized JSONObject isPwdRoom(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return BackendServer.error(NO_ROOM, "The room does not exist");
        }
        JSONObject data = new JSONObject(true);
        data.put("pwd", room.pwd != null && (r.user == null || room.ownerId != r.user.uid) ? 1 : 0);
        return BackendServer.ok(data);
    }

    /** Checks a room password; a right one lets the user enter the room from now on. */
    static synchronized JSONObject checkPwd(BackendServer.Request r) {
        if (r.user == null) {
            return BackendServer.error(NOT_SIGNED_IN, "Please sign in");
        }
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return BackendServer.error(NO_ROOM, "The room does not exist");
        }
        if (room.pwd != null && !room.pwd.equals(r.get("pwd"))) {
            return BackendServer.error(WRONG_PASSWORD, "Wrong password");
        }
        room.passed.add(r.user.uid);
        return BackendServer.ok(null);
    }

    private static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(millis));
    }

    /** One room with its start and end times and how many users came (GetRoomResponse). */
    static synchronized JSONObject getRoom(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return error(NO_ROOM, "The room does not exist");
        }
        JSONObject o = roomJson(room);
        o.put("createTime", time(room.createTime));
        if (room.state == 0) {
            o.put("endTime", time(room.endTime));
        }
        return ok(o);
    }

    /** A host who has not ticked for this long counts as away from the camera. */
    static final long AWAY_MILLIS = 30_000;
    /** Reply of the go-live check when the account lacks what a host needs. */
    static final int SEAL_TASKS_OPEN = -2;

    /**
     * Whether the caller may go live ("result" style, GetSealResponse): a host needs a finished
     * profile with an avatar; without one the app opens the task list (-2).
     */
    static synchronized JSONObject seal(BackendServer.Request r) {
        if (r.user == null) {
            return BackendServer.error(NOT_SIGNED_IN, "Please sign in");
        }
        if (r.user.sex == 0 || r.user.talnevia == null || r.user.talnevia.isEmpty()) {
            return BackendServer.error(SEAL_TASKS_OPEN, "Finish your profile and upload an avatar to go live");
        }
        return BackendServer.ok(null);
    }

    /**
     * The state of the listed open rooms ("roomIds", comma separated): whether the host has stopped
     * ticking, and the host's picture with the time of the host's last tick as the preview.
     */
    static synchronized JSONObject roomPresence(BackendServer.Request r) {
        if (r.user == null) {
            return BackendServer.error(NOT_SIGNED_IN, "Please sign in");
        }
        JSONArray rooms = new JSONArray();
        for (String id : r.get("roomIds").split(",")) {
            Room room = ROOMS.get(id.trim());
            if (room == null || room.state != 1) {
                continue;
            }
            Long last = room.lastTick.get(room.ownerId);
            long seen = last == null ? room.createTime : last;
            Store.User owner = BackendServer.store().user(room.ownerId);
            JSONObject o = new JSONObject(true);
            o.put("roomId", room.roomId);
            o.put("ownerAway", room.ownerAway() ? 1 : 0);
            o.put("snapshotUrl", owner == null ? "" : owner.talnevia);
            o.put("snapshotAt", seen);
            rooms.add(o);
        }
        JSONObject data = new JSONObject(true);
        data.put("rooms", rooms);
        return BackendServer.ok(data);
    }

    /** data 1 when the caller may host a room (the go-live check passes), else 0 ("code" style). */
    static synchronized JSONObject checkAccess(BackendServer.Request r) {
        if (r.user == null) {
            return error(NOT_SIGNED_IN, "Please sign in");
        }
        return ok(seal(r).getIntValue("result") == 1 ? 1L : 0L);
    }

    /** The id of the open room the user hosts, or 0. */
    static synchronized int openRoomOf(int uid) {
        for (Room room : ROOMS.values()) {
            if (room.ownerId == uid && room.state == 1) {
                return Integer.parseInt(room.roomId);
            }
        }
        return 0;
    }

    /** The newest open party room (type 1) without a password that another user hosts, or null. */
    static synchronized JSONObject newestOpenRoom(int notOwner) {
        Room newest = null;
        for (Room room : ROOMS.values()) {
            if (room.type == 1 && room.state == 1 && room.pwd == null && room.ownerId != notOwner) {
                newest = room;
            }
        }
        return newest == null ? null : roomJson(newest);
    }

    private static JSONObject pkUser(Room room, int score) {
        Store.User u = user(room.ownerId);
        JSONObject o = new JSONObject(true);
        o.put("userId", String.valueOf(room.ownerId));
        o.put("nickname", u == null ? null : u.nickname);
        o.put("talnevia", u == null ? null : u.talnevia);
        o.put("roomId", room.roomId);
        o.put("channelName", room.channelName());
        o.put("score", score);
        return o;
    }

    /** The owner of roomId takes up the PK the owner of fromRoomId offered. */
    static synchronized JSONObject pkAccept(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        Room from = ROOMS.get(r.get("fromRoomId"));
        if (r.user == null) {
            return error(NOT_SIGNED_IN, "Please sign in");
        }
        if (room == null || from == null || room == from || room.ownerId != r.user.uid) {
            return error(NO_ROOM, "The room does not exist");
        }
        if (room.state != 1 || from.state != 1) {
            return error(ROOM_ENDED, "The live has ended");
        }
        Pk running = PKS.get(from.roomId);
        if (running != null && !running.over()) {
            return error(-2004, "That host is already in a PK");
        }
        Pk pk = new Pk(nextPkId++, from, room);
        PKS.put(from.roomId, pk);
        PKS.put(room.roomId, pk);
        return ok(null);
    }

    /** The owner of roomId turns the offer down; nothing starts. */
    static synchronized JSONObject pkReject(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        if (r.user == null || room == null || room.ownerId != r.user.uid) {
            return error(NO_ROOM, "The room does not exist");
        }
        return ok(null);
    }

    /** The PK state of a room as PKSyncResponse reads it (inPk 0 when none runs). */
    static synchronized JSONObject pkSync(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        if (room == null) {
            return error(NO_ROOM, "The room does not exist");
        }
        JSONObject data = new JSONObject(true);
        data.put("serverTime", System.currentTimeMillis());
        Pk pk = PKS.get(room.roomId);
        if (pk == null) {
            data.put("inPk", 0);
            return ok(data);
        }
        data.put("inPk", pk.over() ? 0 : 1);
        data.put("pkId", pk.pkId);
        data.putAll(pkInfo(pk));
        data.put("room1Score", pk.score1);
        data.put("room2Score", pk.score2);
        return ok(data);
    }

    /** A PK's timer, winner and both hosts with their scores (PKInfo). */
    private static JSONObject pkInfo(Pk pk) {
        JSONObject o = new JSONObject(true);
        o.put("timeLeft", pk.timeLeft());
        o.put("timeLeftStatus", pk.phase()[0]);
        o.put("pkUser1", pkUser(pk.room1, pk.score1));
        o.put("pkUser2", pkUser(pk.room2, pk.score2));
        o.put("winnerUid", pk.winner());
        return o;
    }

    /** Scores and timer of the room's PK, seen from that room (PKStateResponse). */
    static synchronized JSONObject pkState(BackendServer.Request r) {
        Room room = ROOMS.get(r.get("roomId"));
        Pk pk = room == null ? null : PKS.get(room.roomId);
        if (pk == null) {
            return error(NO_ROOM, "No PK in this room");
        }
        boolean first = pk.room1 == room;
        JSONObject data = new JSONObject(true);
        data.put("time_left", pk.timeLeft());
        data.put("time_left_status", pk.phase()[0]);
        data.put("room_score", first ? pk.score1 : pk.score2);
        data.put("room2_score", first ? pk.score2 : pk.score1);
        data.put("winner_uid", pk.winner());
        data.put("room_user_rank", new JSONArray());
        data.put("room2_user_rank", new JSONArray());
        return ok(data);
    }

    /**
     * A gift in a room: paid like any gift (coins or backpack, CallApi), and in a running PK its
     * value counts for the receiving host's side.
     */
    static JSONObject sendGift(BackendServer.Request r) {
        JSONObject paid = CallApi.sendGift(r);
        if (paid.getIntValue("result") != 1) {
            return error(paid.getIntValue("result"), paid.getString("msg"));
        }
        synchronized (LiveApi.class) {
            Room room = ROOMS.get(r.get("roomId"));
            Pk pk = room == null ? null : PKS.get(room.roomId);
            Object[] gift = CallApi.gift(r.get("giftId"));
            int to = r.getInt("touid", 0);
            if (pk != null && pk.scoring() && gift != null) {
                int value = (Integer) gift[2] * Math.max(r.getInt("giftNum", 1), 1);
                if (to == pk.room1.ownerId) {
                    pk.score1 += value;
                } else if (to == pk.room2.ownerId) {
                    pk.score2 += value;
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("coins", paid.getJSONObject("data").getIntValue("_mycoin"));
        return ok(data);
    }

    /** The phases every PK runs through (PKProcessResponse). */
    static JSONObject pkProcess(BackendServer.Request r) {
        JSONArray list = new JSONArray();
        for (int[] p : PK_PHASES) {
            JSONObject o = new JSONObject(true);
            o.put("status", p[0]);
            o.put("seconds", p[1]);
            o.put("countdownSeconds", p[2]);
            list.add(o);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        data.put("delaySecond", PK_DELAY_S);
        return ok(data);
    }
}
