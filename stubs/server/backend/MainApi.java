/*
 * Backend stand-in paths of the main screen, home and find tabs: the profile check, the start-up
 * pop-up chain (tips, pop-up list, registration reward, seven-day check-in with its daily bonus,
 * VIP reminders, daily guide, timed tasks, the party guide bubble and the room it opens), push
 * settings and permission reports, the word filter list, the version check, banners, the
 * recommended-user list and the user search. One method per path; per-user state lives here.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

public final class MainApi {

    /** Reply of the daily bonus when the account has no phone bound yet (the app shows the bind prompt). */
    static final int NEEDS_BIND = 24;
    static final int ALREADY_DONE = -2001;
    static final long DAY = 24L * 60 * 60 * 1000;
    static final int PAGE_SIZE = 10;
    static final int RANK_SIZE = 50;

    /** The main-screen state of one account. */
    public static final class Main {
        public long vipUntil;
        String guideDay;
        String bonusDay;
        /** Days checked in one after another (1 to 7) up to bonusDay. */
        int signedDays;
        /** The registration reward was given. */
        public boolean regRewarded;
        final Set<Integer> tipsSeen = new HashSet<>();
        final Map<String, Integer> push = new LinkedHashMap<>();
        public int pushAuth = -1;
        public int floatAuth = -1;
        public int noticeOpen = -1;
        /** The match filter the user saved: key to chosen value ("0" = any). */
        final Map<String, String> filter = new LinkedHashMap<>();
        /** The language/region filter of the current list request ("" = any). */
        String filterLang = "";
        String filterCountry = "";
        /** Last reported position; 0,0 = none. */
        double lat;
        double lng;
        String couponDay;
        String remindDay;
        /** The greeting sent with one tap ("say hi"); null until the user writes one. */
        String greeting;
        String greetDay;
        int greetsToday;
        /** Day of the user's last lottery draw. */
        String lotteryDay;
        /** Uids this user has greeted or written to. */
        final Set<Integer> talked = new LinkedHashSet<>();
    }

    /** The home quick buttons (type 1 live, 2 match, 3 party) and their titles. */
    public static final Map<Integer, String> BUTTONS = new LinkedHashMap<>();
    /** Greetings one user may send with one tap per day. */
    public static int greetLimit = 20;

    /** Prizes of the daily lottery wheel: id, name, icon and the coins each one gives. */
    public static final List<JSONObject> LOTTERY_PRIZES = new ArrayList<>();
    /** The latest lottery wins, newest first (WheellotteryRecordListBean fields). */
    static final List<JSONObject> LOTTERY_WINS = new ArrayList<>();
    static final int LOTTERY_WINS_KEPT = 20;
    private static final java.util.Random LOTTERY_RANDOM = new java.util.Random();

    static {
        int[] coins = {5, 10, 20, 50, 100, 200};
        for (int i = 0; i < coins.length; i++) {
            JSONObject prize = new JSONObject(true);
            prize.put("id", i + 1);
            prize.put("name", coins[i] + " coins");
            prize.put("icon", "https://h5.streamapp.example/imgs/coin.png");
            prize.put("coins", coins[i]);
            LOTTERY_PRIZES.add(prize);
        }
        BUTTONS.put(1, "Go Live");
        BUTTONS.put(2, "Match");
        BUTTONS.put(3, "Party");
    }

    /** A tip the server shows once to each user (/dialog/tipV2). */
    public static final class Tip {
        final int id;
        final String title;
        final String content;
        final String linkUrl;
        final String button;

        public Tip(int id, String title, String content, String linkUrl, String button) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.linkUrl = linkUrl;
            this.button = button;
        }
    }

    static final String[] PUSH_KEYS = {"strange", "preview", "sweet", "tips", "only_video", "video_auth",
            "popularize", "live", "imdnd", "imdnd_sex", "imdnd_approve", "imdnd_level", "imdnd_location",
            "strange_realtime", "fast_chat_voice", "fast_chat_video", "hidden_location", "shield_contact",
            "hidden_wtop1", "invisible", "mystery", "yueliao", "linkmic", "pk_invite_set", "minvisible"};

    private static final Map<Integer, Main> STATE = new HashMap<>();
    public static final List<Tip> TIPS = new ArrayList<>();
    /** Timed task pop-ups (ActicityTaskResponse.ActicityTask fields). */
    public static final List<JSONObject> TASK_ACTIVITIES = new ArrayList<>();
    /** Banners per position (Banner fields). */
    public static final Map<String, List<JSONObject>> BANNERS = new HashMap<>();
    public static final List<String> DIRTY_WORDS = new ArrayList<>();
    /** Coins of the first check-in day; day n of the seven gives n times this. */
    public static int dailyBonusCoins = 10;
    static final int SIGN_IN_DAYS = 7;
    /** The registration reward: coins and free video-call coupons. */
    public static int regBonusCoins = 100;
    public static int regBonusCoupons = 1;
    /** The newest app version the server offers; 0 means none. */
    public static int latestVersionCode;
    public static String latestVersionName = "";
    public static String latestVersionNotes = "";
    public static boolean forceUpdate;

    private MainApi() {
    }

    static void register() {
        BackendServer.route("/check/finsih_userinfo", MainApi::checkUserInfo);
        BackendServer.route("/dialog/checkVip", MainApi::checkVip);
        BackendServer.route("/dialog/checkVipV2", MainApi::checkVipV2);
        BackendServer.route("/dialog/tipV2", MainApi::tip);
        BackendServer.route("/dialog", MainApi::dialogList);
        BackendServer.route("/event/daily_guide_layer", MainApi::dailyGuide);
        BackendServer.route("/event/daily_login_bonus", MainApi::dailyBonus);
        BackendServer.route("/task/get_signed_cfg", MainApi::signedConfig);
        BackendServer.route("/dialog/reg_bonus_v2", MainApi::regBonus);
        BackendServer.route("/live/party/guideParty", MainApi::guidePartyRoom);
        BackendServer.route("/task/light_v2", MainApi::meTaskLight);
        BackendServer.route("/task/light_my_v2", MainApi::taskLight);
        BackendServer.route("/task/getActivity", MainApi::taskActivities);
        BackendServer.route("/pushsetting/get", MainApi::pushSettings);
        BackendServer.route("/social/im/dirty_word", MainApi::dirtyWords);
        BackendServer.route("/user/isGuideParty", MainApi::guideParty);
        BackendServer.route("/user/pushAuth", MainApi::pushAuth);
        BackendServer.route("/user/floatAuth", MainApi::floatAuth);
        BackendServer.route("/v1-1/user/updateAuthority", MainApi::updateAuthority);
        BackendServer.route("/cfg/checkUpdate", MainApi::checkUpdate);
        BackendServer.route("/dialog/banner", MainApi::banners);
        BackendServer.route("/v1-1/match/country", MainApi::recommendList);
        BackendServer.route("/user/search", MainApi::search);
        BackendServer.route("/rank/list", MainApi::rank);
        BackendServer.route("/v1-1/match/getCfg", MainApi::filterConfig);
        BackendServer.route("/v1-1/match/setCfg", MainApi::saveFilter);
        BackendServer.route("/passport/location", MainApi::location);
        BackendServer.route("/cfg/btnCfg", MainApi::buttons);
        BackendServer.route("/dialog/sign_entry", MainApi::signEntry);
        BackendServer.route("/dialog/moneyRemind", MainApi::moneyRemind);
        BackendServer.route("/social/mission/getHomeUser", MainApi::homeUsers);
        BackendServer.route("/social/mission/freeCoupon", MainApi::freeCoupon);
        BackendServer.route("/social/mission/", MainApi::missionInfo);
        BackendServer.route("/social/DailyLottery/getList", MainApi::lotteryList);
        BackendServer.route("/social/DailyLottery/draw", MainApi::lotteryDraw);
        BackendServer.route("/live/videopa/getLiveV2", MainApi::standbyCards);
        BackendServer.route("/message/getSayHiTmp", MainApi::greetingTemplate);
        BackendServer.route("/message/sendHiTmp", MainApi::sendGreeting);
        BackendServer.route("/message/chat", MainApi::chat);
        BackendServer.route("/v1-1/match/my_list", MainApi::related);
        BackendServer.route("/v1-1/match/filter_options", MainApi::filterOptions);
    }

    /** The main-screen state of an account, made on first use. */
    public static synchronized Main state(Store.User u) {
        Main m = STATE.get(u.uid);
        if (m == null) {
            m = new Main();
            for (String key : PUSH_KEYS) {
                m.push.put(key, 0);
            }
            // 0 turns a setting on; a new account's location is not hidden
            m.push.put("hidden_location", 1);
            STATE.put(u.uid, m);
        }
        return m;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JSONObject expired() {
        return error(Store.SESSION_EXPIRED, "Your login has expired, please log in again");
    }

    /** unfinish 1 sends the app to the profile form: the account has no sex yet. */
    static JSONObject checkUserInfo(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject d = new JSONObject(true);
        d.put("unfinish", r.user.sex == 0 ? 1 : 0);
        d.put("talnevia", r.user.talnevia);
        d.put("nickname", r.user.nickname);
        return ok(d);
    }

    /** Days of VIP left, rounded up; 0 when the account has none. */
    private static int vipDaysLeft(Main m) {
        long left = m.vipUntil - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    /** A reminder when the VIP ends within three days. */
    static JSONObject checkVip(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        int days = vipDaysLeft(m);
        JSONObject d = new JSONObject(true);
        boolean remind = days > 0 && days <= 3;
        d.put("isRemind", remind ? "1" : "0");
        if (remind) {
            d.put("title", "Your VIP is expiring");
            d.put("msg", "Your VIP ends in " + days + (days == 1 ? " day." : " days."));
            d.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(m.vipUntil)));
            d.put("btnTxt", "Renew");
        }
        return ok(d);
    }

    /** Same rule, in the shape of CheckVipV2Bean. */
    static JSONObject checkVipV2(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int days = vipDaysLeft(state(r.user));
        JSONObject d = new JSONObject(true);
        d.put("remind", days > 0 && days <= 3 ? 1 : 0);
        if (days > 0 && days <= 3) {
            d.put("title", "VIP");
            d.put("msg", "Your VIP ends in " + days + (days == 1 ? " day." : " days."));
        }
        return ok(d);
    }

    /** The first tip this user has not seen yet; it counts as seen once sent. */
    static JSONObject tip(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        JSONObject d = new JSONObject(true);
        d.put("pop", 0);
        synchronized (MainApi.class) {
            for (Tip t : TIPS) {
                if (m.tipsSeen.add(t.id)) {
                    d.put("pop", 1);
                    d.put("title", t.title);
                    d.put("content", t.content);
                    d.put("linkUrl", t.linkUrl);
                    d.put("rightBtnTxt", t.button);
                    break;
                }
            }
        }
        return ok(d);
    }

    /**
     * The pop-ups due now, as codes: 1 the registration reward (until given), 3 the check-in while
     * today's bonus is open, 4 the daily guide (once a day), 8 timed tasks when there are any, 9
     * the bind prompt for an account without a phone number.
     */
    static JSONObject dialogList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        JSONArray codes = new JSONArray();
        if (!m.regRewarded) {
            codes.add(1);
        }
        if (!today().equals(m.bonusDay)) {
            codes.add(3);
        }
        if (!today().equals(m.guideDay)) {
            codes.add(4);
        }
        if (!TASK_ACTIVITIES.isEmpty()) {
            codes.add(8);
        }
        if (r.user.phone == null) {
            codes.add(9);
        }
        return ok(codes);
    }

    /** layer 1 the first time a day; the guide then counts as shown. */
    static JSONObject dailyGuide(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        JSONObject d = new JSONObject(true);
        String today = today();
        d.put("layer", today.equals(m.guideDay) ? 0 : 1);
        m.guideDay = today;
        return ok(d);
    }

    /** The day before today, as today() writes days. */
    static String yesterday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - DAY));
    }

    /** Days checked in one after another up to today (0 once a day was missed). */
    private static int signedRun(Main m) {
        return today().equals(m.bonusDay) || yesterday().equals(m.bonusDay) ? m.signedDays : 0;
    }

    /**
     * Credits the day's check-in bonus once a day, to accounts with a phone number bound: day n of
     * an unbroken run of seven gives n times dailyBonusCoins; after the seventh a new run starts.
     */
    static JSONObject dailyBonus(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        if (u.phone == null) {
            return error(NEEDS_BIND, "Bind your phone number to claim the bonus");
        }
        Main m = state(u);
        String today = today();
        if (today.equals(m.bonusDay)) {
            return error(ALREADY_DONE, "You have already claimed today's bonus");
        }
        m.signedDays = signedRun(m) % SIGN_IN_DAYS + 1;
        m.bonusDay = today;
        int coins = dailyBonusCoins * m.signedDays;
        synchronized (BackendServer.store()) {
            u.coins += coins;
        }
        JSONObject dialog = new JSONObject(true);
        dialog.put("icon", "https://h5.streamapp.example/imgs/coin.png");
        dialog.put("content", "+" + coins + " coins");
        dialog.put("tips", "Balance: " + u.coins + " coins");
        JSONObject d = new JSONObject(true);
        d.put("dialog", dialog);
        if (u.sex == 1) {
            // The day's greeting follows the day's sign-in.
            ImNotices.notice(u.uid, ImNotices.DAILY_GREETING);
        }
        return ok(d);
    }

    /** The seven check-in days' coins and how many days of the current run are checked in. */
    static JSONObject signedConfig(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONArray cfg = new JSONArray();
        for (int day = 1; day <= SIGN_IN_DAYS; day++) {
            cfg.add(dailyBonusCoins * day);
        }
        int signed = signedRun(state(r.user));
        JSONObject d = new JSONObject(true);
        d.put("cfg", cfg);
        d.put("my_signed", signed == SIGN_IN_DAYS && !today().equals(state(r.user).bonusDay) ? 0 : signed);
        d.put("title", "Daily check-in");
        d.put("des", "Check in " + SIGN_IN_DAYS + " days in a row for bigger rewards");
        return ok(d);
    }

    /**
     * The registration reward, given once per account when it is first listed: coins and video
     * coupons. An account already rewarded gets an empty list.
     */
    static JSONObject regBonus(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        Main m = state(u);
        JSONArray list = new JSONArray();
        synchronized (BackendServer.store()) {
            if (!m.regRewarded) {
                m.regRewarded = true;
                u.coins += regBonusCoins;
                u.videoCoupons += regBonusCoupons;
                list.add(reward("https://h5.streamapp.example/imgs/coin.png", "x" + regBonusCoins));
                list.add(reward("https://h5.streamapp.example/imgs/coupon.png", "x" + regBonusCoupons));
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("desc", "Welcome! Your new-member gifts are in your account.");
        d.put("btn_msg", "Claim");
        d.put("btn_coupon_msg", "Free video call x" + u.videoCoupons);
        d.put("list", list);
        return ok(d);
    }

    private static JSONObject reward(String img, String num) {
        JSONObject o = new JSONObject(true);
        o.put("img", img);
        o.put("num", num);
        return o;
    }

    /** 1 while a task of the day (the log-in bonus) is still open. */
    static JSONObject taskLight(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        return ok(today().equals(state(r.user).bonusDay) ? 0 : 1);
    }

    static JSONObject taskActivities(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        return ok(new JSONArray(new ArrayList<>(TASK_ACTIVITIES)));
    }

    static JSONObject pushSettings(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        return ok(new JSONObject(new LinkedHashMap<>(state(r.user).push)));
    }

    static JSONObject dirtyWords(BackendServer.Request r) {
        return ok(new JSONArray(new ArrayList<>(DIRTY_WORDS)));
    }

    /** The party guide bubble shows while party rooms are open. */
    static JSONObject guideParty(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        boolean open = BackendServer.store().partyOpen && LiveApi.newestOpenRoom(r.user.uid) != null;
        JSONObject d = new JSONObject(true);
        d.put("status", open ? 1 : 0);
        d.put("gitUrl", open ? "https://h5.streamapp.example/imgs/party_guide.png" : "");
        return ok(d);
    }

    /** Where the guide bubble leads: type 1, the newest open party room of another user. */
    static JSONObject guidePartyRoom(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject room = LiveApi.newestOpenRoom(r.user.uid);
        if (room == null) {
            return error(-1, "No party room is open now");
        }
        JSONObject d = new JSONObject(true);
        d.put("type", 1);
        d.put("id", room.getString("roomId"));
        d.put("name", room.getString("roomName"));
        return ok(d);
    }

    /**
     * The positions of the server's Me-page icons that carry an open task. The stand-in serves no
     * icon list of its own (the page shows only its fixed icons), so no position has one.
     */
    static JSONObject meTaskLight(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject d = new JSONObject(true);
        d.put("icon", new JSONArray());
        return ok(d);
    }

    static JSONObject pushAuth(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        state(r.user).pushAuth = r.getInt("push_auth", 0);
        return ok(null);
    }

    static JSONObject floatAuth(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        state(r.user).floatAuth = r.getInt("float_auth", 0);
        return ok(null);
    }

    static JSONObject updateAuthority(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        state(r.user).noticeOpen = r.getInt("isOpenNotice", 0);
        return ok(null);
    }

    /** The newest version when it is newer than the version code the app sent. */
    static JSONObject checkUpdate(BackendServer.Request r) {
        if (latestVersionCode <= r.getInt("vc", 0)) {
            return ok(null);
        }
        JSONObject d = new JSONObject(true);
        d.put("version", latestVersionName);
        d.put("vc", latestVersionCode);
        d.put("tips", latestVersionNotes);
        d.put("force", forceUpdate ? 1 : 0);
        return ok(d);
    }

    /** The banners of one position ("pos"). */
    static JSONObject banners(BackendServer.Request r) {
        List<JSONObject> list = BANNERS.get(r.get("pos"));
        return ok(new JSONArray(list == null ? new ArrayList<>() : new ArrayList<Object>(list)));
    }

    /** Age in whole years from a yyyy-MM-dd birthday; 0 when unknown. */
    static int age(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return 0;
        }
        try {
            Calendar now = Calendar.getInstance();
            int y = Integer.parseInt(birthday.substring(0, 4));
            int md = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
            int age = now.get(Calendar.YEAR) - y;
            if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) {
                age--;
            }
            return Math.max(age, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A user card of the find lists (RecommendUser fields). */
    static JSONObject card(Store.User u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", String.valueOf(u.uid));
        o.put("nickname", u.nickname);
        o.put("talnevia", u.talnevia);
        o.put("sex", u.sex);
        o.put("age", age(u.birthday));
        o.put("online", BackendServer.store().isOnline(u) ? 1 : 0);
        o.put("intro", MeApi.INTROS.getOrDefault(u.uid, ""));
        o.put("onlyVideo", 0);
        o.put("level", 1);
        o.put("itemType", 0);
        return o;
    }

    /**
     * Recommended users: every other account whose profile is complete, of the other sex when the
     * caller has one, newest first, ten a page.
     */
    static JSONObject recommendList(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        int page = Math.max(r.getInt("page", 1), 1);
        state(me).filterLang = r.get("filterLang");
        state(me).filterCountry = r.get("filterCountry");
        List<Store.User> all = BackendServer.store().allUsers();
        List<JSONObject> matches = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.User u = all.get(i);
            if (u.uid == me.uid || u.sex == 0 || !passesFilter(state(me), me, u)) {
                continue;
            }
            matches.add(card(u));
        }
        int from = (page - 1) * PAGE_SIZE;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, matches.size()); i++) {
            data.add(matches.get(i));
        }
        return ok(data);
    }

    /** The account whose id is "numid". */
    static JSONObject search(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Store.User u = BackendServer.store().user(r.getInt("numid", -1));
        if (u == null) {
            return error(-1, "No user with this ID");
        }
        JSONObject d = new JSONObject(true);
        d.put("uid", u.uid);
        d.put("nickname", u.nickname);
        d.put("talnevia", u.talnevia);
        d.put("sex", u.sex);
        d.put("level", 1);
        return ok(d);
    }

    /** The ranking: accounts with a finished profile by coins, most first, at most RANK_SIZE. */
    static JSONObject rank(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        List<Store.User> all = new ArrayList<>(BackendServer.store().allUsers());
        all.removeIf(u -> u.sex == 0);
        all.sort((a, b) -> Integer.compare(b.coins, a.coins));
        JSONArray data = new JSONArray();
        for (Store.User u : all.subList(0, Math.min(RANK_SIZE, all.size()))) {
            JSONObject o = new JSONObject(true);
            o.put("uid", u.uid);
            o.put("nickname", u.nickname);
            o.put("talnevia", u.talnevia);
            o.put("value", u.coins);
            data.add(o);
        }
        return ok(data);
    }

    static final String FILTER_SEX = "filter_sex";
    static final String FILTER_AGE = "filter_age";

    private static JSONObject option(String value, String name) {
        JSONObject o = new JSONObject(true);
        o.put("value", value);
        o.put("name", name);
        return o;
    }

    private static JSONObject group(Main m, String key, String title, JSONObject... options) {
        JSONObject g = new JSONObject(true);
        g.put("key", key);
        g.put("title", title);
        g.put("selected", m.filter.containsKey(key) ? m.filter.get(key) : "0");
        JSONArray list = new JSONArray();
        for (JSONObject o : options) {
            list.add(o);
        }
        g.put("options", list);
        return g;
    }

    /** The match filter (FilterResponse.FilterData): gender and age, with the user's choice. */
    static JSONObject filterConfig(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        JSONArray groups = new JSONArray();
        groups.add(group(m, FILTER_SEX, "Gender", option("0", "All"), option("1", "Men"), option("2", "Women")));
        groups.add(group(m, FILTER_AGE, "Age", option("0", "All"), option("18-25", "18-25"),
                option("26-35", "26-35"), option("36-99", "36+")));
        JSONObject d = new JSONObject(true);
        d.put("list", groups);
        return ok(d);
    }

    /** Saves the posted filter values; a value outside the offered options is refused. */
    static JSONObject saveFilter(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        String sex = r.get(FILTER_SEX);
        String age = r.get(FILTER_AGE);
        if (!sex.isEmpty() && !sex.matches("[012]")) {
            return error(-1, "Unknown gender filter");
        }
        if (!age.isEmpty() && !age.equals("0") && !age.matches("\\d+-\\d+")) {
            return error(-1, "Unknown age filter");
        }
        synchronized (MainApi.class) {
            if (!sex.isEmpty()) {
                m.filter.put(FILTER_SEX, sex);
            }
            if (!age.isEmpty()) {
                m.filter.put(FILTER_AGE, age);
            }
        }
        return ok(null);
    }

    /**
     * Whether a user fits the caller's saved filter; with no gender chosen, the other sex of the
     * caller (any sex while the caller has none).
     */
    static boolean passesFilter(Main m, Store.User me, Store.User u) {
        if (!m.filterLang.isEmpty() && !m.filterLang.equals(u.lang)) {
            return false;
        }
        if (!m.filterCountry.isEmpty() && !m.filterCountry.equals(u.areaCode)) {
            return false;
        }
        String sex = m.filter.containsKey(FILTER_SEX) ? m.filter.get(FILTER_SEX) : "0";
        if (!"0".equals(sex)) {
            if (u.sex != Integer.parseInt(sex)) {
                return false;
            }
        } else if (me.sex != 0 && u.sex == me.sex) {
            return false;
        }
        String age = m.filter.containsKey(FILTER_AGE) ? m.filter.get(FILTER_AGE) : "0";
        if (!"0".equals(age)) {
            String[] range = age.split("-");
            int a = age(u.birthday);
            return a >= Integer.parseInt(range[0]) && a <= Integer.parseInt(range[1]);
        }
        return true;
    }

    private static double parseCoordinate(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores the reported position; needGps 1 asks the app for a fix when none was ever sent. */
    static JSONObject location(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Main m = state(r.user);
        double lat = parseCoordinate(r.get("lat"));
        double lng = parseCoordinate(r.get("lng"));
        if (lat != 0 || lng != 0) {
            m.lat = lat;
            m.lng = lng;
        }
        JSONObject d = new JSONObject(true);
        d.put("needGps", m.lat == 0 && m.lng == 0 ? 1 : 0);
        return ok(d);
    }

    /** The quick buttons; match is offered only to accounts with a finished profile. */
    static JSONObject buttons(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Integer, String> e : BUTTONS.entrySet()) {
            if (e.getKey() == 2 && r.user.sex == 0) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("type", e.getKey());
            o.put("btn", e.getValue());
            data.add(o);
        }
        return ok(data);
    }

    /** show 1 while today's check-in (the daily log-in bonus) is still open. */
    static JSONObject signEntry(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject d = new JSONObject(true);
        d.put("show", today().equals(state(r.user).bonusDay) ? 0 : 1);
        return ok(d);
    }

    /** Notes that the balance reminder was shown today. */
    static JSONObject moneyRemind(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        state(r.user).remindDay = today();
        return ok(null);
    }

    /** The home carousel: users of the other sex with a finished profile, online ones first. */
    static JSONObject homeUsers(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        List<Store.User> all = new ArrayList<>(BackendServer.store().allUsers());
        all.removeIf(u -> u.uid == me.uid || u.sex == 0 || (me.sex != 0 && u.sex == me.sex));
        all.sort((a, b) -> Boolean.compare(BackendServer.store().isOnline(b), BackendServer.store().isOnline(a)));
        JSONArray data = new JSONArray();
        for (Store.User u : all.subList(0, Math.min(20, all.size()))) {
            JSONObject o = new JSONObject(true);
            o.put("uid", String.valueOf(u.uid));
            o.put("nickname", u.nickname);
            o.put("talnevia", u.talnevia);
            o.put("age", age(u.birthday));
            o.put("sex", u.sex);
            o.put("flag", u.lang == null ? "" : u.lang);
            o.put("starHostUser", LiveApi.openRoomOf(u.uid) > 0);
            data.add(o);
        }
        return ok(data);
    }

    /** One free video-call coupon a day; msg is empty when today's coupon was taken already. */
    static JSONObject freeCoupon(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        Main m = state(u);
        JSONObject d = new JSONObject(true);
        if (today().equals(m.couponDay)) {
            d.put("msg", "");
        } else {
            m.couponDay = today();
            synchronized (BackendServer.store()) {
                u.videoCoupons++;
            }
            d.put("msg", "You got a free video call coupon. Coupons: " + u.videoCoupons);
        }
        return ok(d);
    }

    /** The standby card stack: other users with a finished profile, ten a page. */
    static JSONObject standbyCards(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        int page = Math.max(r.getInt("page", 1), 1);
        List<Store.User> all = new ArrayList<>(BackendServer.store().allUsers());
        all.removeIf(u -> u.uid == me.uid || u.sex == 0);
        JSONArray data = new JSONArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, all.size()); i++) {
            Store.User u = all.get(i);
            JSONObject o = new JSONObject(true);
            o.put("uid", String.valueOf(u.uid));
            o.put("nickname", u.nickname);
            o.put("age", age(u.birthday));
            o.put("location", u.areaCode == null ? "" : u.areaCode);
            o.put("online", BackendServer.store().isOnline(u) ? 1 : 0);
            o.put("talnevia", u.talnevia);
            o.put("type", 0);
            o.put("url", u.talnevia);
            o.put("roomId", LiveApi.openRoomOf(u.uid));
            o.put("isFollow", me.follows.contains(u.uid) ? 1 : 0);
            o.put("level", 1);
            data.add(o);
        }
        return ok(data);
    }

    /** The user's one-tap greeting ("" until one was written). */
    static JSONObject greetingTemplate(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String g = state(r.user).greeting;
        return ok(g == null ? "" : g);
    }

    /** Counts one greeting of today; false when today's limit is used up. */
    private static boolean countGreeting(Main m) {
        String today = today();
        if (!today.equals(m.greetDay)) {
            m.greetDay = today;
            m.greetsToday = 0;
        }
        if (m.greetsToday >= greetLimit) {
            return false;
        }
        m.greetsToday++;
        return true;
    }

    /**
     * Sends the one-tap greeting to "tuid": -6 when the user has no greeting yet (the app lets them
     * write one), -7 when today's greetings are used up.
     */
    static synchronized JSONObject sendGreeting(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Store.User to = BackendServer.store().user(r.getInt("tuid", -1));
        if (to == null) {
            return error(-1, "The user does not exist");
        }
        Main m = state(r.user);
        if (m.greeting == null || m.greeting.isEmpty()) {
            return error(-6, "Write your greeting first");
        }
        if (!countGreeting(m)) {
            return error(-7, "You have sent " + greetLimit + " greetings today. Come back tomorrow!");
        }
        m.talked.add(to.uid);
        return ok(new JSONArray());
    }

    /** Sends "msg" to "tuid" as a greeting; the text becomes the user's one-tap greeting. */
    static synchronized JSONObject chat(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Store.User to = BackendServer.store().user(r.getInt("tuid", -1));
        String msg = r.get("msg");
        if (to == null) {
            return error(-1, "The user does not exist");
        }
        if (msg.isEmpty()) {
            return error(-1, "The message is empty");
        }
        Main m = state(r.user);
        if (!countGreeting(m)) {
            return error(-7, "You have sent " + greetLimit + " greetings today. Come back tomorrow!");
        }
        m.greeting = msg;
        m.talked.add(to.uid);
        return ok(new JSONArray());
    }

    /** Users related to the caller: those they follow, follow them or greeted; ten a page. */
    static JSONObject related(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        int page = Math.max(r.getInt("page", 1), 1);
        Main m = state(me);
        List<JSONObject> rows = new ArrayList<>();
        for (Store.User u : BackendServer.store().allUsers()) {
            if (u.uid == me.uid) {
                continue;
            }
            if (me.follows.contains(u.uid) || u.follows.contains(me.uid) || m.talked.contains(u.uid)) {
                JSONObject card = card(u);
                card.put("isTalked", m.talked.contains(u.uid) ? "1" : "0");
                rows.add(card);
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
            list.add(rows.get(i));
        }
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        return ok(d);
    }

    /** The languages and regions of the users the lists can show, with how many users each. */
    static JSONObject filterOptions(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        Map<String, Integer> langs = new LinkedHashMap<>();
        Map<String, Integer> countries = new LinkedHashMap<>();
        for (Store.User u : BackendServer.store().allUsers()) {
            if (u.uid == me.uid || u.sex == 0) {
                continue;
            }
            if (u.lang != null && !u.lang.isEmpty()) {
                langs.merge(u.lang, 1, Integer::sum);
            }
            if (u.areaCode != null && !u.areaCode.isEmpty()) {
                countries.merge(u.areaCode, 1, Integer::sum);
            }
        }
        JSONArray langList = new JSONArray();
        for (Map.Entry<String, Integer> e : langs.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("key", e.getKey());
            o.put("name", new Locale(e.getKey()).getDisplayLanguage(Locale.ENGLISH));
            o.put("count", e.getValue());
            langList.add(o);
        }
        JSONArray countryList = new JSONArray();
        for (Map.Entry<String, Integer> e : countries.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("code", e.getKey());
            o.put("count", e.getValue());
            countryList.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("langs", langList);
        d.put("countries", countryList);
        return ok(d);
    }

    /** The match screen picture: the newest other-sex user with a finished profile and an avatar. */
    static JSONObject missionInfo(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return expired();
        }
        List<Store.User> all = BackendServer.store().allUsers();
        JSONObject d = new JSONObject(true);
        d.put("talnevia", "");
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.User u = all.get(i);
            if (u.uid != me.uid && u.sex != 0 && u.sex != me.sex && u.talnevia != null && !u.talnevia.isEmpty()) {
                d.put("talnevia", u.talnevia);
                break;
            }
        }
        return ok(d);
    }

    /** The wheel's prizes and the latest winners. */
    static synchronized JSONObject lotteryList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject d = new JSONObject(true);
        d.put("prizeList", new JSONArray(new ArrayList<Object>(LOTTERY_PRIZES)));
        d.put("recordList", new JSONArray(new ArrayList<Object>(LOTTERY_WINS)));
        return ok(d);
    }

    /**
     * Draws today's prize for the caller (once a day), adds its coins and records the win. The
     * reply lists the prize won as the only prize, with the winners after this draw.
     */
    static synchronized JSONObject lotteryDraw(BackendServer.Request r) {
        Store.User u = r.user;
        if (u == null) {
            return expired();
        }
        Main m = state(u);
        String today = today();
        if (today.equals(m.lotteryDay)) {
            return error(ALREADY_DONE, "You have already spun the wheel today");
        }
        if (LOTTERY_PRIZES.isEmpty()) {
            return error(-1, "No prizes today");
        }
        m.lotteryDay = today;
        JSONObject prize = LOTTERY_PRIZES.get(LOTTERY_RANDOM.nextInt(LOTTERY_PRIZES.size()));
        synchronized (BackendServer.store()) {
            u.coins += prize.getIntValue("coins");
        }
        JSONObject win = new JSONObject(true);
        win.put("headurl", u.talnevia);
        win.put("name", u.nickname);
        win.put("luckyGood", prize.getString("name"));
        win.put("createTime", new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date()));
        LOTTERY_WINS.add(0, win);
        while (LOTTERY_WINS.size() > LOTTERY_WINS_KEPT) {
            LOTTERY_WINS.remove(LOTTERY_WINS.size() - 1);
        }
        JSONArray won = new JSONArray();
        won.add(prize);
        JSONObject d = new JSONObject(true);
        d.put("prizeList", won);
        d.put("recordList", new JSONArray(new ArrayList<Object>(LOTTERY_WINS)));
        return ok(d);
    }
}
