/*
 * Stand-in for the backend's side of the IM (the NetEase IM server API it calls): the notices the
 * backend's own actions send to a user's app, posted into the in-process IM stand-in
 * (LocalIm.postCustomNotification). Their shapes are those the app's ImNoticeHandler reads: a call
 * invitation in the push shape of type 234, a system tip {"type", "data"}, or a notice {"id"}.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.local.LocalIm;

final class ImNotices {
    /** Account the system's notices come from. */
    static final String SYSTEM = "10000";
    static final int CALL_INVITATION = 234;
    static final int MATCH_NOTICE = 102;
    static final int DAILY_GREETING = 103;
    static final int TIPS_MISSION_INVITE = 218;
    static final int TIPS_ROOM_INVITE = 223;
    static final int TIPS_LOTTERY = 514;
    static final int TIPS_FX = 560;
    /** A level notice's tips type is its code: 7000000 + kind * 1000 + level (kind 0: wealth level). */
    static final int LEVEL_CODE = 7000000;

    private ImNotices() {
    }

    /** Invites to a ringing call in the shape of a call push: the caller's uid, name and photo. */
    static void callInvitation(CallApi.Call call, Store.User from, int to) {
        JSONObject d = new JSONObject(true);
        d.put("uid", String.valueOf(from.uid));
        d.put("from_uid", String.valueOf(from.uid));
        d.put("nickname", from.nickname);
        // The app takes 2 off to get the call type (1 audio, 2 video).
        d.put("type", call.type + 2);
        d.put("rt_id", call.rtId);
        d.put("from_type", call.fromType);
        d.put("tappface", from.talnevia);
        d.put("time", call.created / 1000);
        JSONObject push = new JSONObject(true);
        push.put("type", CALL_INVITATION);
        push.put("data", d);
        LocalIm.postCustomNotification(String.valueOf(from.uid), String.valueOf(to), push.toJSONString());
    }

    static void tips(int to, int type, JSONObject data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("data", data);
        LocalIm.postCustomNotification(SYSTEM, String.valueOf(to), o.toJSONString());
    }

    /** Invites the owner's followers who are signed in to the owner's new room. */
    static void roomInvite(Store.User owner, String roomId) {
        JSONObject d = new JSONObject(true);
        d.put("roomid", roomId);
        d.put("uid", String.valueOf(owner.uid));
        d.put("talnevia", owner.talnevia);
        d.put("nickname", owner.nickname);
        d.put("sex", owner.sex);
        d.put("age", MainApi.age(owner.birthday));
        d.put("msg", owner.nickname + " has opened a room. Join in!");
        for (Store.User u : BackendServer.store().allUsers()) {
            if (u.follows.contains(owner.uid) && BackendServer.store().isOnline(u)) {
                tips(u.uid, TIPS_ROOM_INVITE, d);
            }
        }
    }

    /** A full-screen effect for a dear gift received, shown for a minute at most. */
    static void giftEffect(int to, Object giftId) {
        JSONObject d = new JSONObject(true);
        d.put("fxId", "gift_" + giftId + "_" + System.currentTimeMillis());
        d.put("url", "https://h5.streamapp.example/fx/gift_" + giftId + ".html");
        d.put("expireAt", System.currentTimeMillis() / 1000 + 60);
        d.put("priority", 1);
        tips(to, TIPS_FX, d);
    }

    /** The user's wealth level rose to level (the code says it all; the tip carries no fields). */
    static void levelUp(int to, int level) {
        tips(to, LEVEL_CODE + level, new JSONObject());
    }

    static void notice(int to, int id) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        LocalIm.postCustomNotification(SYSTEM, String.valueOf(to), o.toJSONString());
    }
}
