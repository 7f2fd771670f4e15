/*
 * Backend stand-in paths of matching (missions): a man's match request (/social/mission/ask) and a
 * woman's standby (/social/GirlMission/ask, tick, leave) wait in memory until a man and a woman
 * both wait; the pair is then matched: the man pays the match (a video coupon, else the mission
 * cost), a free call between them opens and each is invited to it through the IM (ImNotices).
 * A woman who starts waiting unmatched offers herself to the men online (the match notice); one
 * still unmatched at her tick invites them directly (mission invites, /social/mission/get, apply,
 * deny). Also the waiting screen's prompt, the match notice's faces (/social/mission/getGirl),
 * the match history (/social/mission/logs), the day's greeting list (/v1-1/match/get_hi_girl) and
 * the lottery push (/social/DailyLottery/lotteryPush).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

final class MissionApi {
    /** Reply of a match request the caller can pay neither with a coupon nor with coins. */
    static final int NOT_ENOUGH_COINS = -10008;
    /** A man's request waits as long as his waiting screen counts down. */
    static final long MAN_WAIT_MILLIS = 60_000;
    /** Mission (call) types: 3 audio, 4 video. */
    static final int AUDIO = 3;
    static final int VIDEO = 4;

    /** A mission invite: a waiting woman offered to the men invited. */
    private static final class Invite {
        final int id;
        final int woman;
        final Set<Integer> invited = new HashSet<>();
        boolean taken;

        Invite(int id, int woman) {
            this.id = id;
            this.woman = woman;
        }
    }

    /** Waiting men (uid → asked at, mission type) and women (uid → last ask or tick), oldest first. */
    private static final Map<Integer, long[]> MEN = new LinkedHashMap<>();
    private static final Map<Integer, Long> WOMEN = new LinkedHashMap<>();
    private static final Map<Integer, Invite> INVITES = new LinkedHashMap<>();
    /** Matches made: man, woman, mission type, time. */
    private static final List<long[]> LOGS = new ArrayList<>();
    private static int nextInvite = 1;

    private MissionApi() {
    }

    static void register() {
        BackendServer.route("/social/mission/ask", MissionApi::ask);
        BackendServer.route("/social/mission/leave", MissionApi::leave);
        BackendServer.route("/social/GirlMission/ask", MissionApi::girlAsk);
        BackendServer.route("/social/GirlMission/tick", MissionApi::girlTick);
        BackendServer.route("/social/GirlMission/leave", MissionApi::leave);
        BackendServer.route("/social/mission/getMissionPromptText", MissionApi::promptText);
        BackendServer.route("/social/mission/getGirl", MissionApi::girls);
        BackendServer.route("/social/mission/get", MissionApi::getInvite);
        BackendServer.route("/social/mission/apply", MissionApi::apply);
        BackendServer.route("/social/mission/deny", MissionApi::deny);
        BackendServer.route("/social/mission/logs", MissionApi::logs);
        BackendServer.route("/v1-1/match/get_hi_girl", MissionApi::hiGirls);
        BackendServer.route("/social/DailyLottery/lotteryPush", MissionApi::lotteryPush);
    }

    private static JSONObject expired() {
        return error(Store.SESSION_EXPIRED, "Please log in again");
    }

    /** A woman waits while her ticks keep coming (three tick periods at most apart). */
    private static boolean womanWaits(Long seen, long now) {
        return seen != null && now - seen <= 3000L * BackendServer.store().missionTickSecond;
    }

    private static synchronized List<Store.User> waitingWomen() {
        long now = System.currentTimeMillis();
        List<Store.User> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : WOMEN.entrySet()) {
            Store.User u = BackendServer.store().user(e.getKey());
            if (u != null && womanWaits(e.getValue(), now)) {
                list.add(u);
            }
        }
        return list;
    }

    /** A man asks for a match: paired at once with a waiting woman, else he waits. */
    static JSONObject ask(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        Store s = BackendServer.store();
        if (u.videoCoupons <= 0 && u.coins < s.missionCost) {
            return error(NOT_ENOUGH_COINS, "Not enough coins: a match costs " + s.missionCost + " coins");
        }
        int type = r.getInt("type", VIDEO) == AUDIO ? AUDIO : VIDEO;
        List<Store.User> women = waitingWomen();
        women.remove(u);
        synchronized (MissionApi.class) {
            if (women.isEmpty()) {
                MEN.put(u.uid, new long[]{System.currentTimeMillis(), type});
                return ok(null);
            }
            WOMEN.remove(women.get(0).uid);
        }
        match(u, women.get(0), type);
        return ok(null);
    }

    /** A woman goes on standby: paired with the longest waiting man, else offered to the men online. */
    static JSONObject girlAsk(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        if (u.sex == 1) {
            return error(0, "Men ask for a match instead");
        }
        Store.User man = null;
        long[] wait = null;
        long now = System.currentTimeMillis();
        synchronized (MissionApi.class) {
            for (Map.Entry<Integer, long[]> e : new ArrayList<>(MEN.entrySet())) {
                MEN.remove(e.getKey());
                Store.User m = BackendServer.store().user(e.getKey());
                if (m != null && now - e.getValue()[0] <= MAN_WAIT_MILLIS) {
                    man = m;
                    wait = e.getValue();
                    break;
                }
            }
            if (man == null) {
                WOMEN.put(u.uid, now);
            }
        }
        if (man != null) {
            match(man, u, (int) wait[1]);
            return ok(null);
        }
        for (Store.User m : onlineMen(u)) {
            ImNotices.notice(m.uid, ImNotices.MATCH_NOTICE);
        }
        return ok(null);
    }

    /** The men signed in, other than the given user. */
    private static List<Store.User> onlineMen(Store.User except) {
        List<Store.User> men = new ArrayList<>();
        for (Store.User m : BackendServer.store().allUsers()) {
            if (m.sex == 1 && m.uid != except.uid && BackendServer.store().isOnline(m)) {
                men.add(m);
            }
        }
        return men;
    }

    /** Keeps a woman's standby alive; one still unmatched invites the men online not yet invited. */
    static JSONObject girlTick(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        List<Integer> invite = new ArrayList<>();
        Invite mission;
        synchronized (MissionApi.class) {
            if (!WOMEN.containsKey(u.uid)) {
                return error(0, "You are not waiting for a match");
            }
            WOMEN.put(u.uid, System.currentTimeMillis());
            mission = null;
            for (Invite i : INVITES.values()) {
                if (i.woman == u.uid && !i.taken) {
                    mission = i;
                }
            }
            if (mission == null) {
                mission = new Invite(nextInvite++, u.uid);
                INVITES.put(mission.id, mission);
            }
            for (Store.User m : onlineMen(u)) {
                if (mission.invited.add(m.uid)) {
                    invite.add(m.uid);
                }
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("id", mission.id);
        for (int uid : invite) {
            ImNotices.tips(uid, ImNotices.TIPS_MISSION_INVITE, d);
        }
        return ok(null);
    }

    /** Leaves the wait (a man's request or a woman's standby). */
    static synchronized JSONObject leave(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        MEN.remove(r.user.uid);
        WOMEN.remove(r.user.uid);
        return ok(null);
    }

    /** Pays the man's match, opens the pair's free call and invites each to it. */
    private static void match(Store.User man, Store.User woman, int type) {
        synchronized (BackendServer.store()) {
            if (man.videoCoupons > 0) {
                man.videoCoupons--;
            } else {
                man.coins -= BackendServer.store().missionCost;
            }
        }
        CallApi.Call call = CallApi.openCall(woman.uid, man.uid, type == AUDIO ? 1 : 2, 0, "mission");
        synchronized (MissionApi.class) {
            LOGS.add(new long[]{man.uid, woman.uid, type, System.currentTimeMillis()});
        }
        ImNotices.callInvitation(call, woman, man.uid);
        ImNotices.callInvitation(call, man, woman.uid);
    }

    /** The waiting screen's line: how many of the other side wait (for men, how leaving ends it). */
    static synchronized JSONObject promptText(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject d = new JSONObject(true);
        if (r.user.sex == 1) {
            int women = waitingWomen().size();
            d.put("msg", women == 0 ? "Looking for a girl to match you with..."
                    : women + (women == 1 ? " girl is" : " girls are") + " waiting, matching you now...");
            d.put("msgExt", "Leaving this screen ends the match");
        } else {
            int men = 0;
            for (long[] wait : MEN.values()) {
                men += System.currentTimeMillis() - wait[0] <= MAN_WAIT_MILLIS ? 1 : 0;
            }
            d.put("msg", men == 0 ? "Waiting for a match..." : men + (men == 1 ? " man is" : " men are") + " looking for a match");
        }
        return ok(d);
    }

    /** The match notice's content: the faces of the women waiting. */
    static JSONObject girls(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Store.User> women = waitingWomen();
        JSONArray faces = new JSONArray();
        for (Store.User w : women) {
            if (w.talnevia != null && faces.size() < 3) {
                faces.add(w.talnevia);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("isPop", women.isEmpty() || r.user.sex != 1 ? 0 : 1);
        d.put("girlFace", faces);
        d.put("desc", women.size() + (women.size() == 1 ? " girl is" : " girls are") + " waiting for a video chat");
        return ok(d);
    }

    private static synchronized Invite invite(BackendServer.Request r) {
        Invite i = INVITES.get(r.getInt("id", 0));
        return i != null && i.invited.contains(r.user.uid) ? i : null;
    }

    /** A mission invite: the woman to call, the price and how long the invite lasts. */
    static JSONObject getInvite(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Invite i = invite(r);
        Store.User w = i == null ? null : BackendServer.store().user(i.woman);
        if (w == null || i.taken) {
            return error(0, "The invitation has expired");
        }
        JSONObject d = new JSONObject(true);
        d.put("uid", String.valueOf(w.uid));
        d.put("talnevia", w.talnevia);
        d.put("content", w.nickname + " invites you to a video chat");
        d.put("price_content", CallApi.VIDEO_PRICE + " coins/min");
        d.put("timeout", 30);
        d.put("type", VIDEO);
        return ok(d);
    }

    /** Takes the invite: the woman leaves the wait for this man's call. */
    static JSONObject apply(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        synchronized (MissionApi.class) {
            Invite i = invite(r);
            if (i == null || i.taken || !womanWaits(WOMEN.get(i.woman), System.currentTimeMillis())) {
                return error(0, "The invitation has expired");
            }
            i.taken = true;
            WOMEN.remove(i.woman);
        }
        return ok(null);
    }

    static synchronized JSONObject deny(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Invite i = invite(r);
        if (i == null) {
            return error(0, "No such invitation");
        }
        i.invited.remove(r.user.uid);
        return ok(null);
    }

    /** The user's matches, the newest first: the partner, the call type and when. */
    static JSONObject logs(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<long[]> mine = new ArrayList<>();
        synchronized (MissionApi.class) {
            for (long[] log : LOGS) {
                if (log[0] == r.user.uid || log[1] == r.user.uid) {
                    mine.add(0, log);
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        JSONArray list = new JSONArray();
        for (long[] log : mine) {
            Store.User partner = BackendServer.store().user((int) (log[0] == r.user.uid ? log[1] : log[0]));
            if (partner == null) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("uid", String.valueOf(partner.uid));
            o.put("nickname", partner.nickname);
            o.put("talnevia", partner.talnevia);
            o.put("type", log[2]);
            o.put("etime", format.format(new Date(log[3])));
            list.add(o);
        }
        return ok(list);
    }

    /** The day's greeting: the women online a man may say hello to. */
    static JSONObject hiGirls(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONArray list = new JSONArray();
        for (Store.User w : BackendServer.store().allUsers()) {
            if (w.sex == 2 && w.uid != r.user.uid && BackendServer.store().isOnline(w) && list.size() < 6) {
                JSONObject o = new JSONObject(true);
                o.put("uid", String.valueOf(w.uid));
                o.put("nickname", w.nickname);
                o.put("talnevia", w.talnevia);
                o.put("age", String.valueOf(MainApi.age(w.birthday)));
                o.put("skill", "");
                list.add(o);
            }
        }
        return ok(list);
    }

    /** Sends the user the lottery wheel (its prizes come from /social/DailyLottery/getList). */
    static JSONObject lotteryPush(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject d = new JSONObject(true);
        d.put("msg", "daily_lottery");
        ImNotices.tips(r.user.uid, ImNotices.TIPS_LOTTERY, d);
        return ok(null);
    }
}
