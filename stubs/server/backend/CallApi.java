/*
 * Backend stand-in paths of 1:1 calls (com.netease.nim.uikit.business.session.helper.RechargeHelper
 * and MainActivity.checkImTimeExpired): the caller's balance check opens a ringing call with an
 * rt_id, the callee's checks answer it, and the hangup settles it by the minute from the
 * caller's coins. Calls are kept in memory by rt_id.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

public final class CallApi {
    /** Coins per started minute: audio (type 1), video (type 2). */
    public static final int AUDIO_PRICE = 30;
    public static final int VIDEO_PRICE = 60;
    public static final int NOT_ENOUGH_COINS = -5;
    public static final int UNDER_THREE_MINUTES = -10008;
    public static final int INVITE_EXPIRED = -10011;
    public static final int CALL_REFUSED = -10013;
    /** An unanswered invitation rings this long. */
    static final long RING_MILLIS = 60_000;
    /** Mission calls shorter than this ask before hanging up. */
    static final long MISSION_MIN_MILLIS = 60_000;

    /** One call between caller and callee. */
    public static final class Call {
        public final String rtId;
        public final int caller;
        public final int callee;
        public final int type;
        public final int price;
        public final String fromType;
        public final long created = System.currentTimeMillis();
        public long answered;
        public boolean ended;
        public int cost;

        Call(String rtId, int caller, int callee, int type, int price, String fromType) {
            this.rtId = rtId;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
            this.price = price;
            this.fromType = fromType;
        }
    }

    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();
    private static int nextId = 1;

    private CallApi() {
    }

    static void register() {
        BackendServer.route("/social/im/avchat_check", CallApi::check);
        BackendServer.route("/social/im/avchat_receive_check", CallApi::receiveCheck);
        BackendServer.route("/social/im/avchat_receive", CallApi::receive);
        BackendServer.route("/social/im/hangup_check", CallApi::hangupCheck);
        BackendServer.route("/social/im/session_cost", CallApi::sessionCost);
        BackendServer.route("/social/im/avchat_refuse", CallApi::refuse);
        BackendServer.route("/social/im/checkImTimeExpired", CallApi::checkExpired);
    }

    public static Call call(String rtId) {
        return CALLS.get(rtId);
    }

    private static synchronized String newRtId() {
        return "rt" + (nextId++) + "_" + Long.toString(System.currentTimeMillis(), 36);
    }

    static JSONObject check(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User callee = BackendServer.store().user(r.getInt("tuid", 0));
        if (callee == null) {
            return error(0, "No such user");
        }
        if (callee.uid == r.user.uid) {
            return error(CALL_REFUSED, "You cannot call yourself");
        }
        int type = r.getInt("type", 2) == 1 ? 1 : 2;
        int price = type == 1 ? AUDIO_PRICE : VIDEO_PRICE;
        if (r.user.coins < price) {
            return error(NOT_ENOUGH_COINS, "Not enough coins for this call");
        }
        if (r.user.coins < price * 3) {
            return error(UNDER_THREE_MINUTES, "Your coins last less than 3 minutes of this call. Recharge?");
        }
        Call call = new Call(newRtId(), r.user.uid, callee.uid, type, price, r.get("from_type"));
        CALLS.put(call.rtId, call);
        return ok(data(call, r.user));
    }

    private static JSONObject data(Call call, Store.User me) {
        JSONObject d = new JSONObject(true);
        d.put("rt_id", call.rtId);
        d.put("price", call.price);
        d.put("price_txt", call.price + " coins/min");
        d.put("_mycoin", me.coins);
        d.put("income", me.uid == call.callee ? call.price / 2 : 0);
        d.put("free", "0");
        d.put("illegal", me.illegal);
        d.put("_hangup_msg", "");
        return d;
    }

    /** The callee's call, still ringing; null when it is unknown, ended or rang out. */
    private static Call ringing(BackendServer.Request r) {
        Call call = CALLS.get(r.get("rt_id"));
        if (call == null || call.ended || call.callee != r.user.uid) {
            return null;
        }
        if (call.answered == 0 && System.currentTimeMillis() - call.created > RING_MILLIS) {
            return null;
        }
        return call;
    }

    static JSONObject receiveCheck(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Call call = ringing(r);
        if (call == null || call.answered != 0) {
            return error(INVITE_EXPIRED, "The call has ended");
        }
        return ok(data(call, r.user));
    }

    static JSONObject receive(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Call call = ringing(r);
        if (call == null) {
            return error(INVITE_EXPIRED, "The call has ended");
        }
        Store.User caller = BackendServer.store().user(call.caller);
        if (caller == null || caller.coins < call.price) {
            return error(NOT_ENOUGH_COINS, "The caller has too few coins");
        }
        if (call.answered == 0) {
            call.answered = System.currentTimeMillis();
        }
        return ok(data(call, r.user));
    }

    private static Call own(BackendServer.Request r) {
        Call call = CALLS.get(r.get("rt_id"));
        if (call == null || (call.caller != r.user.uid && call.callee != r.user.uid)) {
            return null;
        }
        return call;
    }

    static JSONObject hangupCheck(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Call call = own(r);
        if (call == null) {
            return error(0, "No such call");
        }
        long talked = call.answered == 0 ? 0 : System.currentTimeMillis() - call.answered;
        if ("mission".equals(call.fromType) && talked < MISSION_MIN_MILLIS) {
            return error(2, "The mission is not finished yet. Hang up anyway?");
        }
        return ok(null);
    }

    /** Settles the call once: every started minute of the answered call costs the price. */
    static JSONObject sessionCost(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Call call = own(r);
        if (call == null) {
            return error(0, "No such call");
        }
        Store.User caller = BackendServer.store().user(call.caller);
        Store.User callee = BackendServer.store().user(call.callee);
        synchronized (CallApi.class) {
            if (!call.ended) {
                call.ended = true;
                if (call.answered != 0) {
                    long millis = System.currentTimeMillis() - call.answered;
                    long minutes = Math.max(1, (millis + 59_999) / 60_000);
                    call.cost = (int) Math.min(caller.coins, minutes * call.price);
                    caller.coins -= call.cost;
                    if (callee != null) {
                        callee.coins += call.cost / 2;
                    }
                }
            }
        }
        JSONObject reply = ok(data(call, r.user));
        JSONObject d = reply.getJSONObject("data");
        if (r.user.uid == call.caller && r.user.coins < call.price * 3) {
            d.put("lowbal_line", "Your coins are running low");
        }
        reply.put("msg", r.user.uid == call.caller ? "This call cost " + call.cost + " coins"
                : "This call earned " + call.cost / 2 + " coins");
        return reply;
    }

    static JSONObject refuse(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Call call = own(r);
        if (call == null) {
            return error(0, "No such call");
        }
        call.ended = true;
        return ok(null);
    }

    static JSONObject checkExpired(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Call call = ringing(r);
        if (call == null || call.answered != 0) {
            return error(INVITE_EXPIRED, "The call has ended");
        }
        return ok(null);
    }
}
