/*
 * Backend stand-in paths of 1:1 calls (com.netease.nim.uikit.business.session.helper.RechargeHelper
 * and MainActivity.checkImTimeExpired): the caller's balance check opens a ringing call with an
 * rt_id, the callee's checks answer it, and the hangup settles it by the minute from the
 * caller's coins. Calls are kept in memory by rt_id. Also the chat side of 1:1 contact: the
 * chat-room info with a peer, the paid-message check and charge, close friends (a pair that
 * became close friends, with the intimacy their paid messages and gifts built), the gift
 * catalogue and gifts in chat, call event logs and the system messages these leave behind, the
 * chat settings switches, the call report reasons and reports, translation and the auth photo.
 * The dearest gift names a big-gift effect, an SVGA movie served under the image host.
 * A finished call and a gift sent in chat leave their custom message in the IM (imMessage).
 * Through the IM (ImNotices) the callee is invited to a ringing call, a payer told of a wealth
 * level reached and a dear gift's receiver shown its effect.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.local.LocalIm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        BackendServer.route("/social/im/chat_room", CallApi::chatRoom);
        BackendServer.route("/social/im/live_event_log", CallApi::eventLog);
        BackendServer.route("/social/im/im_check", CallApi::messageCheck);
        BackendServer.route("/social/im/im_kf", CallApi::messageCharge);
        BackendServer.route("/social/friend/close_add", CallApi::closeAdd);
        BackendServer.route("/v1-1/match/sweet_friend", CallApi::closeFriends);
        BackendServer.route("/social/gift/giftlistV2", CallApi::giftList);
        BackendServer.route("/social/gift/send", CallApi::sendChatGift);
        BackendServer.route("/u/bag/get", CallApi::backpack);
        BackendServer.route("/message/sys", CallApi::systemMessages);
        BackendServer.route("/social/friend/translate", r -> chatFlag(r, TRANSLATE, "tuid"));
        BackendServer.route("/social/friend/up", r -> chatFlag(r, PINNED, "tuid"));
        BackendServer.route("/user/add_nopush", r -> chatFlag(r, NO_PUSH, "touid"));
        BackendServer.route("/user/remove_nopush", r -> chatFlag(r, NO_PUSH, "touid"));
        BackendServer.route("/v1-1/im/msg_trans", CallApi::translate);
        BackendServer.route("/user/rt_report_cfg", CallApi::reportReasons);
        BackendServer.route("/user/add_report", CallApi::report);
        BackendServer.route("/photo/uploadTalnevia", CallApi::uploadPhoto);
        for (Object[] g : GIFTS) {
            if (g.length > 3) {
                ImagesApi.keep((String) g[3], svgaMovie(40));
            }
        }
    }

    /** An SVGA movie (a zip holding movie.spec) of the given frames at 20 fps, with no sprites. */
    static byte[] svgaMovie(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write(("{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":750},\"fps\":20,\"frames\":"
                    + frames + "},\"images\":{},\"sprites\":[]}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Sets the photo shown to callers (the real-person auth's profile photo) from an uploaded
     * file's key; the file is served under the image host.
     */
    static JSONObject uploadPhoto(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String key = r.get("key");
        if (key.isEmpty()) {
            return error(0, "No photo uploaded");
        }
        r.user.talnevia = key.startsWith("https://") ? key : "https://h5.streamapp.example/imgs/" + key;
        JSONObject d = new JSONObject(true);
        d.put("talnevia", r.user.talnevia);
        return ok(d);
    }

    /** Per-chat switches of the chat settings: "uid:peer" pairs that have them on. */
    private static final java.util.Set<String> TRANSLATE = new java.util.HashSet<>();
    private static final java.util.Set<String> PINNED = new java.util.HashSet<>();
    private static final java.util.Set<String> NO_PUSH = new java.util.HashSet<>();
    /** Reasons a user can be reported for in a call: rid, name. */
    static final Object[][] REPORT_REASONS = {
            {1, "Nudity or sexual content"}, {2, "Harassment"}, {3, "Fraud or scam"}, {4, "Underage user"}};
    /** Reports filed: reporter, reported uid, reason id. */
    private static final List<int[]> REPORTS = new ArrayList<>();

    /**
     * Turns a chat switch for the peer on or off: type 1 / 0 for translate and pin, the add_ or
     * remove_ path for no-push.
     */
    static synchronized JSONObject chatFlag(BackendServer.Request r, java.util.Set<String> flags, String peerParam) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User peer = BackendServer.store().user(r.getInt(peerParam, 0));
        if (peer == null) {
            return error(0, "No such user");
        }
        boolean on = r.path.endsWith("_nopush") ? r.path.contains("/add_") : r.getInt("type", 0) == 1;
        String key = r.user.uid + ":" + peer.uid;
        if (on) {
            flags.add(key);
        } else {
            flags.remove(key);
        }
        return ok(null);
    }

    /** The chat settings of uid with peer, as /social/im/setting carries them (isblack, isfeed, isnopush, istranslate, isup). */
    public static JSONObject chatSettings(int uid, int peer) {
        String key = uid + ":" + peer;
        JSONObject d = new JSONObject(true);
        // PostsApi's lock is taken before this class's, as PostsApi itself takes them
        d.put("isblack", PostsApi.isBlocked(uid, peer, true) ? 1 : 0);
        d.put("isfeed", PostsApi.isBlocked(uid, peer, false) ? 1 : 0);
        synchronized (CallApi.class) {
            d.put("isnopush", NO_PUSH.contains(key) ? 1 : 0);
            d.put("istranslate", TRANSLATE.contains(key) ? 1 : 0);
            d.put("isup", PINNED.contains(key) ? 1 : 0);
        }
        return d;
    }

    /**
     * Machine translation stand-in: no translation engine is at hand, so the output is the input
     * marked with the target user's language, which lets the screens show a translated line.
     */
    static JSONObject translate(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String input = r.get("input");
        if (input.isEmpty()) {
            return error(0, "Nothing to translate");
        }
        Store.User target = BackendServer.store().user(r.getInt("target_uid", r.user.uid));
        String lang = target != null && target.lang != null && !target.lang.isEmpty() ? target.lang : "en";
        JSONObject d = new JSONObject(true);
        d.put("output", "[" + lang + "] " + input);
        return ok(d);
    }

    static JSONObject reportReasons(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONArray list = new JSONArray();
        for (Object[] reason : REPORT_REASONS) {
            JSONObject o = new JSONObject(true);
            o.put("rid", reason[0]);
            o.put("name", reason[1]);
            list.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        return ok(d);
    }

    /** Whether reporter has reported target for reason rid. */
    public static synchronized boolean reported(int reporter, int target, int rid) {
        for (int[] report : REPORTS) {
            if (report[0] == reporter && report[1] == target && report[2] == rid) {
                return true;
            }
        }
        return false;
    }

    /** Files a report of touid for reason rid; is_black 1 also puts touid on the black list. */
    static JSONObject report(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User target = BackendServer.store().user(r.getInt("touid", 0));
        int rid = r.getInt("rid", 0);
        if (target == null || target.uid == r.user.uid) {
            return error(0, "No such user");
        }
        if (rid <= 0) {
            return error(0, "Please choose a reason");
        }
        synchronized (CallApi.class) {
            REPORTS.add(new int[]{r.user.uid, target.uid, rid});
        }
        if (r.getInt("is_black", 0) == 1) {
            PostsApi.addBlack(r);
        }
        return ok(null);
    }

    /** Coins a paid message costs by its category (1 text, 2 picture, 3 voice, 4 video, 5 comment). */
    static final int[] MESSAGE_PRICES = {0, 10, 20, 20, 30, 10};
    /** Intimacy points per sweet level. */
    static final int SWEET_STEP = 100;
    /** The gift catalogue: id, name, coins, and the big-gift effect's file (the dearest gift). */
    static final Object[][] GIFTS = {
            {1, "Rose", 10}, {2, "Heart", 50}, {3, "Kiss", 100}, {4, "Crown", 500, "gift_4.svga"}};

    /** "small:big" uid pair → intimacy points of a close-friend pair. */
    private static final Map<String, Integer> CLOSE = new LinkedHashMap<>();
    /** uid → coins spent on messages and gifts, and coins received (wealth and charm). */
    private static final Map<Integer, Integer> SPENT = new HashMap<>();
    private static final Map<Integer, Integer> RECEIVED = new HashMap<>();
    /** uid → system messages, oldest first. */
    private static final Map<Integer, List<JSONObject>> NOTICES = new HashMap<>();
    /** uid → call events logged (peer and event). */
    private static final Map<Integer, List<String>> EVENTS = new HashMap<>();

    private static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    /** How many close friends the user has (the Me page's friend count). */
    static synchronized int closeFriendCount(int uid) {
        int n = 0;
        for (String key : CLOSE.keySet()) {
            String[] uids = key.split(":");
            if (uids[0].equals(String.valueOf(uid)) || uids[1].equals(String.valueOf(uid))) {
                n++;
            }
        }
        return n;
    }

    static synchronized int sweetLevel(int a, int b) {
        Integer points = CLOSE.get(pair(a, b));
        return points == null ? 0 : 1 + points / SWEET_STEP;
    }

    /** Adds a system message for uid. */
    static synchronized void notice(int uid, String title, String content) {
        List<JSONObject> list = NOTICES.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            NOTICES.put(uid, list);
        }
        JSONObject m = new JSONObject(true);
        m.put("title", title);
        m.put("content", content);
        m.put("cat", 0);
        m.put("timeline", System.currentTimeMillis());
        list.add(m);
    }

    /** Moves coins from payer to receiver (half of them, as income) and counts wealth, charm and intimacy. */
    static synchronized void pay(Store.User payer, Store.User receiver, int coins) {
        payer.coins -= coins;
        int level = SPENT.getOrDefault(payer.uid, 0) / 100;
        SPENT.merge(payer.uid, coins, Integer::sum);
        if (SPENT.get(payer.uid) / 100 > level) {
            ImNotices.levelUp(payer.uid, SPENT.get(payer.uid) / 100);
        }
        if (receiver != null) {
            receiver.coins += coins / 2;
            RECEIVED.merge(receiver.uid, coins, Integer::sum);
            CLOSE.computeIfPresent(pair(payer.uid, receiver.uid), (k, v) -> v + coins);
        }
    }

    static synchronized String wealthLevel(int uid) {
        return String.valueOf(SPENT.getOrDefault(uid, 0) / 100);
    }

    static synchronized String charmLevel(int uid) {
        return String.valueOf(RECEIVED.getOrDefault(uid, 0) / 100);
    }

    static Object[] gift(String id) {
        for (Object[] g : GIFTS) {
            if (String.valueOf(g[0]).equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** This user's chat-room info with tuid (EnergyQMDBean). */
    static JSONObject chatRoom(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User peer = BackendServer.store().user(r.getInt("tuid", 0));
        if (peer == null) {
            return error(0, "No such user");
        }
        int sweet = sweetLevel(r.user.uid, peer.uid);
        JSONObject d = new JSONObject(true);
        d.put("coin", r.user.coins);
        d.put("sweetLevel", sweet);
        // Private messages are open between close friends and between users who follow each other.
        boolean mutual = r.user.follows.contains(peer.uid) && peer.follows.contains(r.user.uid);
        d.put("privateMsg", sweet > 0 || mutual ? 1 : 0);
        d.put("price_video", String.valueOf(VIDEO_PRICE));
        d.put("price_audio", String.valueOf(AUDIO_PRICE));
        return ok(d);
    }

    static synchronized JSONObject eventLog(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        List<String> list = EVENTS.get(r.user.uid);
        if (list == null) {
            list = new ArrayList<>();
            EVENTS.put(r.user.uid, list);
        }
        list.add(r.get("tuid") + " " + r.get("event"));
        return ok(null);
    }

    private static int messagePrice(BackendServer.Request r) {
        int category = r.getInt("category", 1);
        return category > 0 && category < MESSAGE_PRICES.length ? MESSAGE_PRICES[category] : MESSAGE_PRICES[1];
    }

    /** May this user send a message of this category to tuid (ImCheckResponse)? */
    static JSONObject messageCheck(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User peer = BackendServer.store().user(r.getInt("tuid", 0));
        if (peer == null || peer.uid == r.user.uid) {
            return error(0, "No such user");
        }
        if (r.user.coins < messagePrice(r)) {
            return error(NOT_ENOUGH_COINS, "Not enough coins to send this message");
        }
        JSONObject d = new JSONObject(true);
        d.put("_mycoin", r.user.coins);
        d.put("price", messagePrice(r));
        return ok(d);
    }

    /** Charges a sent message (RechargeSuccessResponse: coins left and the sender's levels). */
    static JSONObject messageCharge(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User peer = BackendServer.store().user(r.getInt("tuid", 0));
        if (peer == null || peer.uid == r.user.uid) {
            return error(0, "No such user");
        }
        int price = messagePrice(r);
        JSONObject d = new JSONObject(true);
        if (r.user.coins < price) {
            d.put("_mycoin", r.user.coins);
            JSONObject reply = error(NOT_ENOUGH_COINS, "Not enough coins to send this message");
            reply.put("data", d);
            return reply;
        }
        pay(r.user, peer, price);
        if (!r.get("dynamic_id").isEmpty()) {
            PostsApi.comment(r.user, r.get("dynamic_id"), r.get("content"));
        }
        d.put("_mycoin", r.user.coins);
        d.put("wealthLevel", wealthLevel(r.user.uid));
        d.put("charmLevel", charmLevel(r.user.uid));
        return ok(d);
    }

    static JSONObject closeAdd(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User peer = BackendServer.store().user(r.getInt("tuid", 0));
        if (peer == null || peer.uid == r.user.uid) {
            return error(0, "No such user");
        }
        synchronized (CallApi.class) {
            if (CLOSE.containsKey(pair(r.user.uid, peer.uid))) {
                return error(0, "You are close friends already");
            }
            CLOSE.put(pair(r.user.uid, peer.uid), 0);
        }
        notice(peer.uid, "Close friends", r.user.nickname + " became your close friend");
        return ok(null);
    }

    /** This user's close friends, the most intimate first, or by last activity with sort=activetime. */
    static JSONObject closeFriends(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        List<Map.Entry<Integer, Integer>> friends = new ArrayList<>();
        synchronized (CallApi.class) {
            for (Map.Entry<String, Integer> e : CLOSE.entrySet()) {
                String[] uids = e.getKey().split(":");
                int a = Integer.parseInt(uids[0]);
                int b = Integer.parseInt(uids[1]);
                if (a == r.user.uid || b == r.user.uid) {
                    friends.add(new java.util.AbstractMap.SimpleEntry<>(a == r.user.uid ? b : a, e.getValue()));
                }
            }
        }
        if ("activetime".equals(r.get("sort"))) {
            java.util.Collections.reverse(friends);
        } else {
            friends.sort((x, y) -> y.getValue() - x.getValue());
        }
        int page = Math.max(r.getInt("page", 1), 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(friends.size(), page * 20); i++) {
            Store.User u = BackendServer.store().user(friends.get(i).getKey());
            if (u == null) {
                continue;
            }
            int points = friends.get(i).getValue();
            JSONObject f = new JSONObject(true);
            f.put("uid", u.uid);
            f.put("nickname", u.nickname);
            f.put("talnevia", u.talnevia);
            f.put("sex", u.sex);
            f.put("age", MainApi.age(u.birthday));
            f.put("online", BackendServer.store().isOnline(u) ? 1 : 0);
            f.put("sweetLevel", 1 + points / SWEET_STEP);
            f.put("nextSweetLevel", SWEET_STEP - points % SWEET_STEP);
            f.put("wealthLevel", Integer.parseInt(wealthLevel(u.uid)));
            f.put("charmLevel", Integer.parseInt(charmLevel(u.uid)));
            list.add(f);
        }
        JSONObject d = new JSONObject(true);
        d.put("closeFriendsList", list);
        return ok(d);
    }

    /** The gift catalogue; every place (chat, call, party) offers the same gifts. */
    static JSONObject giftList(BackendServer.Request r) {
        JSONObject d = new JSONObject(true);
        for (String place : new String[]{"im_giftlist", "im1v1_giftlist", "party_giftlist"}) {
            JSONArray gifts = new JSONArray();
            for (Object[] g : GIFTS) {
                gifts.add(giftJson(g));
            }
            d.put(place, gifts);
        }
        // The chat gift panel's categories: the cheap gifts, then the dear ones (from 100 coins).
        JSONArray sections = new JSONArray();
        for (String title : new String[]{"Classic", "Deluxe"}) {
            JSONArray gifts = new JSONArray();
            for (Object[] g : GIFTS) {
                if (((Integer) g[2] >= 100) == title.equals("Deluxe")) {
                    gifts.add(giftJson(g));
                }
            }
            JSONObject section = new JSONObject(true);
            section.put("title", title);
            section.put("list", gifts);
            sections.add(section);
        }
        d.put("giftlistV2", sections);
        return ok(d);
    }

    private static JSONObject giftJson(Object[] g) {
        JSONObject o = new JSONObject(true);
        o.put("id", g[0]);
        o.put("name", g[1]);
        o.put("coin", g[2]);
        o.put("giftUrl", MeApi.IMG_HOST + "gift_" + g[0] + ".png");
        if (g.length > 3) {
            o.put("animationUrl", MeApi.IMG_HOST + g[3]);
        }
        return o;
    }

    /** uid → gift id → count of that gift in the user's backpack. */
    private static final Map<Integer, Map<Integer, Integer>> BAGS = new HashMap<>();

    /** This user's backpack: each gift held with its count (BackpackGetResponse). */
    static synchronized JSONObject backpack(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> e : BAGS.getOrDefault(r.user.uid, new HashMap<>()).entrySet()) {
            Object[] gift = gift(String.valueOf(e.getKey()));
            if (gift != null && e.getValue() > 0) {
                JSONObject o = giftJson(gift);
                o.put("num", e.getValue());
                list.add(o);
            }
        }
        return ok(list);
    }

    /** Sends giftNum of giftId to touid from this user's coins (IMSendGiftNewBean). */
    static JSONObject sendGift(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User peer = BackendServer.store().user(r.getInt("touid", 0));
        Object[] gift = gift(r.get("giftId"));
        int count = Math.max(r.getInt("giftNum", 1), 1);
        if (peer == null || gift == null || peer.uid == r.user.uid) {
            return error(0, "No such gift or user");
        }
        if ("bag".equals(r.get("from"))) {
            return sendFromBag(r.user, peer, gift, count);
        }
        JSONObject reply = giveGift(r.user, peer, gift, count);
        if (reply.getIntValue("result") == 1) {
            reply.getJSONObject("data").put("isim", 0);
        }
        return reply;
    }

    /** Custom IM message types of the chat (the app's CustomAttachParser): call records, gifts, post gifts. */
    static final int MSG_VIDEO_CALL = 2;
    static final int MSG_AUDIO_CALL = 3;
    static final int MSG_GIFT = 23;
    static final int MSG_POST_GIFT = 24;

    /** Has the IM send the custom message {"type": type, "data": data} from one user to another. */
    static void imMessage(int from, int to, String content, int type, JSONObject data) {
        JSONObject attach = new JSONObject(true);
        attach.put("type", type);
        attach.put("data", data);
        LocalIm.postCustomMessage(String.valueOf(from), String.valueOf(to), content, attach.toJSONString());
    }

    /** The gift part of a gift message (GiftAttachment's data). */
    static JSONObject giftMessage(Object[] gift, int count) {
        JSONObject data = new JSONObject(true);
        data.put("giftId", String.valueOf(gift[0]));
        data.put("giftName", gift[1]);
        data.put("giftUrl", giftJson(gift).getString("giftUrl"));
        data.put("count", count);
        return data;
    }

    /** A gift sent in chat: given as sendGift does, then its gift message goes to the receiver. */
    static JSONObject sendChatGift(BackendServer.Request r) {
        JSONObject reply = sendGift(r);
        if (reply.getIntValue("result") == 1) {
            Object[] gift = gift(r.get("giftId"));
            int count = Math.max(r.getInt("giftNum", 1), 1);
            imMessage(r.user.uid, r.getInt("touid", 0), "[Gift] " + gift[1] + " x" + count, MSG_GIFT,
                    giftMessage(gift, count));
        }
        return reply;
    }

    /** Gives count of a backpack gift; the reply carries the count left of it (id, _num). */
    private static synchronized JSONObject sendFromBag(Store.User sender, Store.User receiver, Object[] gift, int count) {
        Map<Integer, Integer> bag = BAGS.computeIfAbsent(sender.uid, k -> new HashMap<>());
        int id = (Integer) gift[0];
        int held = bag.getOrDefault(id, 0);
        if (held < count) {
            return error(0, "Not enough of this gift in your backpack");
        }
        bag.put(id, held - count);
        notice(receiver.uid, "Gift", sender.nickname + " sent you " + count + " " + gift[1]);
        JSONObject d = new JSONObject(true);
        d.put("giftID", String.valueOf(id));
        d.put("id", id);
        d.put("_num", held - count);
        d.put("_mycoin", sender.coins);
        d.put("isim", 0);
        return ok(d);
    }

    /** Debits count gifts from sender to receiver; the reply carries the sender's coins and levels. */
    static JSONObject giveGift(Store.User sender, Store.User receiver, Object[] gift, int count) {
        int cost = (Integer) gift[2] * count;
        if (sender.coins < cost) {
            return error(NOT_ENOUGH_COINS, "Not enough coins for this gift");
        }
        pay(sender, receiver, cost);
        notice(receiver.uid, "Gift", sender.nickname + " sent you " + count + " " + gift[1]);
        if ((Integer) gift[2] >= 100) {
            ImNotices.giftEffect(receiver.uid, gift[0]);
        }
        JSONObject d = new JSONObject(true);
        d.put("giftID", String.valueOf(gift[0]));
        d.put("_mycoin", sender.coins);
        d.put("wealthLevel", wealthLevel(sender.uid));
        d.put("charmLevel", charmLevel(sender.uid));
        return ok(d);
    }

    /** This user's system messages, 20 a page, newest page first (each page oldest first). */
    static synchronized JSONObject systemMessages(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        List<JSONObject> all = NOTICES.getOrDefault(r.user.uid, new ArrayList<>());
        int page = Math.max(r.getInt("page", 1), 1);
        int to = all.size() - (page - 1) * 20;
        JSONArray list = new JSONArray();
        for (int i = Math.max(to - 20, 0); i < to; i++) {
            list.add(all.get(i));
        }
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        return ok(d);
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
        Call call = openCall(r.user.uid, callee.uid, type, price, r.get("from_type"));
        ImNotices.callInvitation(call, r.user, callee.uid);
        return ok(data(call, r.user));
    }

    /** Opens a ringing call (a balance check's or a match's). */
    static Call openCall(int caller, int callee, int type, int price, String fromType) {
        Call call = new Call(newRtId(), caller, callee, type, price, fromType);
        CALLS.put(call.rtId, call);
        return call;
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

    /**
     * The callee's call, still ringing; null when it is unknown, ended or rang out. Both of a
     * matched pair answer their mission call.
     */
    private static Call ringing(BackendServer.Request r) {
        Call call = CALLS.get(r.get("rt_id"));
        boolean answers = call != null && (call.callee == r.user.uid
                || ("mission".equals(call.fromType) && call.caller == r.user.uid));
        if (call == null || call.ended || !answers) {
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
                callRecord(call, r.user);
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
        synchronized (CallApi.class) {
            if (!call.ended) {
                call.ended = true;
                callRecord(call, r.user);
            }
        }
        return ok(null);
    }

    /**
     * The record a call leaves in the chat of caller and callee: its length once answered, else
     * declined (by the callee) or cancelled ("已取消", the text the app's call record shows in its
     * own words).
     */
    private static void callRecord(Call call, Store.User endedBy) {
        String msg;
        if (call.answered != 0) {
            long seconds = (System.currentTimeMillis() - call.answered) / 1000;
            msg = String.format("Call duration %02d:%02d", seconds / 60, seconds % 60);
        } else {
            msg = endedBy.uid == call.callee ? "Declined" : "已取消";
        }
        JSONObject data = new JSONObject(true);
        data.put("msg", msg);
        imMessage(call.caller, call.callee, call.type == 1 ? "[Voice call]" : "[Video call]",
                call.type == 1 ? MSG_AUDIO_CALL : MSG_VIDEO_CALL, data);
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
