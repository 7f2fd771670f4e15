/*
 * Backend stand-in paths of the profile and settings jobs: another user's space, unfollowing (the
 * follow itself is PostsApi's), the per-contact settings that carry the follow state, the signed-in user's profile fields
 * and album, the pickers' lists (languages, areas, tags, occupations), the profile task panel with its
 * reward, the avatar frames in the bag, privacy switches, app language, remark names, report reasons, the voice
 * introduction, the bulk greeting, the account-closing checks and the deletion, the real-person (face)
 * verification and the homepage video. One method per path.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.error;
import static backend.BackendServer.ok;

public final class MeApi {

    static final int NO_USER = -2001;

    /** Uid to the self-introduction the user wrote. */
    static final Map<Integer, String> INTROS = new ConcurrentHashMap<>();
    /** Uid to its greeting templates (MassBean.DataDTO fields), oldest first. */
    private static final Map<Integer, java.util.List<JSONObject>> TEMPLATES = new ConcurrentHashMap<>();
    private static int nextTemplateId = 1;
    /** /pushsetting/set types to the /pushsetting/get keys they set (MainApi keeps the values). */
    private static final Map<Integer, String> PUSH_TYPES = new java.util.HashMap<>();

    /** Marital status names by key (1 to 5), as the profile's picker lists them. */
    private static final String[] MARRIAGE = {"Single", "In a relationship", "Married", "Divorced", "Rather not say"};
    static final String IMG_HOST = "https://h5.streamapp.example/imgs/";
    static final int MAX_PHOTOS = 6;
    /** The avatar frame the profile-task reward puts into the bag. */
    static final int TASK_FRAME_ID = 1;
    static final String TASK_FRAME_NAME = "Profile star";

    /** Spoken languages by key. */
    private static final Map<String, String> LANGUAGES = new java.util.LinkedHashMap<>();
    /** Occupations by trade id. */
    private static final Map<String, String> TRADES = new java.util.LinkedHashMap<>();
    /** Interest tags by group (1 sport, 2 food, 3 music), each tag id to its name. */
    private static final Map<Integer, Map<Integer, String>> TAGS = new java.util.LinkedHashMap<>();
    private static final String[] TAG_GROUPS = {"Sport", "Food", "Music"};
    /** Regions with their cities; an area's key is its name, so a saved location reads as text. */
    private static final Map<String, String[]> AREAS = new java.util.LinkedHashMap<>();

    static {
        String[] pushKeys = {"preview", "strange", "sweet", "imdnd", "only_video"};
        for (int i = 0; i < pushKeys.length; i++) {
            PUSH_TYPES.put(i + 1, pushKeys[i]);
        }
        PUSH_TYPES.put(10, "hidden_location");
        String[][] langs = {{"en", "English"}, {"es", "Spanish"}, {"pt", "Portuguese"}, {"fr", "French"},
                {"ar", "Arabic"}, {"hi", "Hindi"}, {"id", "Indonesian"}, {"zh", "Chinese"}};
        for (String[] l : langs) {
            LANGUAGES.put(l[0], l[1]);
        }
        String[] trades = {"Student", "Engineer", "Teacher", "Doctor", "Artist", "Business", "Other"};
        for (int i = 0; i < trades.length; i++) {
            TRADES.put(String.valueOf(i + 1), trades[i]);
        }
        String[][] tags = {{"Running", "Swimming", "Yoga", "Football", "Basketball"},
                {"Pizza", "Sushi", "Barbecue", "Noodles", "Desserts"},
                {"Pop", "Rock", "Jazz", "Hip-hop", "Classical"}};
        for (int g = 0; g < tags.length; g++) {
            Map<Integer, String> group = new java.util.LinkedHashMap<>();
            for (int i = 0; i < tags[g].length; i++) {
                group.put((g + 1) * 100 + i + 1, tags[g][i]);
            }
            TAGS.put(g + 1, group);
        }
        AREAS.put("North", new String[]{"Hillview", "Lakeside", "Pinewood"});
        AREAS.put("Central", new String[]{"Rivertown", "Oldbridge", "Greenfield"});
        AREAS.put("South", new String[]{"Seaport", "Sunvale", "Palmcoast"});
    }

    /** Uid to the profile fields of the edit screens that Store.User does not keep. */
    private static final Map<Integer, Profile> PROFILES = new ConcurrentHashMap<>();

    static final class Profile {
        int marriage;
        String liveLocation;
        String trade;
        final java.util.List<String> languages = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.Set<Integer> tags = new java.util.concurrent.CopyOnWriteArraySet<>();
        final java.util.List<String> photoKeys = new java.util.concurrent.CopyOnWriteArrayList<>();
        boolean taskRewardClaimed;
        /** Owned avatar frame ids; wornFrame is one of them or 0. */
        final java.util.Set<Integer> frames = new java.util.concurrent.CopyOnWriteArraySet<>();
        int wornFrame;
        /** Privacy switches: HIDE_TRACE (visits leave no footprint), HIDE_LINE (online state hidden). */
        final java.util.Set<String> hidden = new java.util.concurrent.CopyOnWriteArraySet<>();
        /** Contact uid to the remark name the user gave it. */
        final Map<Integer, String> remarks = new ConcurrentHashMap<>();
        /** Upload key of the recorded voice introduction (waiting for review), or null. */
        String voiceKey;
    }

    static final String HIDE_TRACE = "trace";
    static final String HIDE_LINE = "line";
    private static final String[] REPORT_REASONS = {"Pornography", "Harassment", "Fraud", "Violence",
            "Fake profile", "Other"};


    static Profile profile(int uid) {
        return PROFILES.computeIfAbsent(uid, k -> new Profile());
    }

    private MeApi() {
    }

    static void register() {
        BackendServer.route("/v1-1/user/space", MeApi::space);
        BackendServer.route("/social/im/setting", MeApi::imSetting);
        BackendServer.route("/live/fans/cancel_follow", MeApi::cancelFollow);
        BackendServer.route("/pushsetting/set", MeApi::pushSet);
        BackendServer.route("/account/update_intro", MeApi::updateIntro);
        BackendServer.route("/message/tmpList", MeApi::templates);
        BackendServer.route("/message/addTmp", MeApi::addTemplate);
        BackendServer.route("/message/delTmp", MeApi::deleteTemplate);
        BackendServer.route("/account/userinfo", MeApi::userInfo);
        BackendServer.route("/account/update_marriage", MeApi::updateMarriage);
        BackendServer.route("/account/update_location", MeApi::updateLocation);
        BackendServer.route("/account/update_nickname", MeApi::updateNickname);
        BackendServer.route("/account/update_birthday", MeApi::updateBirthday);
        BackendServer.route("/photo/get_photo", MeApi::getPhotos);
        BackendServer.route("/photo/server_photo", MeApi::savePhotos);
        BackendServer.route("/dialog/checkInfoV2", MeApi::taskPanel);
        BackendServer.route("/task/receiveFinishInfoAware", MeApi::claimTaskReward);
        BackendServer.route("/dialog/moneyRemindNow", MeApi::moneyRemind);
        BackendServer.route("/u/frame/list", MeApi::frameList);
        BackendServer.route("/u/frame/use", MeApi::frameUse);
        BackendServer.route("/u/country/getLanguage", MeApi::languages);
        BackendServer.route("/u/country/getArea", MeApi::areas);
        BackendServer.route("/account/get_all_tag", MeApi::tagChoices);
        BackendServer.route("/account/get_all_trade", MeApi::tradeChoices);
        BackendServer.route("/account/update_lang", MeApi::updateLanguages);
        BackendServer.route("/account/update_tag", MeApi::updateTags);
        BackendServer.route("/account/update_trade", MeApi::updateTrade);
        BackendServer.route("/v1-1/user/isSetHideTrace", r -> privacyFlag(r, HIDE_TRACE));
        BackendServer.route("/v1-1/user/isSetHideLine", r -> privacyFlag(r, HIDE_LINE));
        BackendServer.route("/v1-1/user/setHideTrace", r -> setPrivacyFlag(r, HIDE_TRACE));
        BackendServer.route("/v1-1/user/setHideLine", r -> setPrivacyFlag(r, HIDE_LINE));
        BackendServer.route("/user/set_lang", MeApi::setLanguage);
        BackendServer.route("/social/friend/remark", MeApi::remark);
        BackendServer.route("/user/reportCfg", MeApi::reportReasons);
        BackendServer.route("/passport/cancer_check", MeApi::deletionCheck);
        BackendServer.route("/passport/checkPwd", MeApi::checkPassword);
        BackendServer.route("/passport/cancer_submit", MeApi::deleteAccount);
        BackendServer.route("/u/voiceintro/addV2", MeApi::addVoiceIntro);
        BackendServer.route("/v1-1/im/send_hi_girl_msg", MeApi::greetUsers);
        BackendServer.route("/live/videopa/status", MeApi::videoMatchStatus);
        BackendServer.route("/live/videopa/start_live", MeApi::videoMatchStart);
        BackendServer.route("/live/videopa/getCfg", MainApi::filterConfig);
        BackendServer.route("/v1-1/user/verify", MeApi::verifyState);
        BackendServer.route("/v1-1/user/realPersonVerify", MeApi::realPersonVerify);
        BackendServer.route("/v1-1/user/realPersonShow", MeApi::realPersonShow);
        BackendServer.route("/v1-1/user/goAvatarCheck", MeApi::avatarCheck);
        BackendServer.route("/account/homePageVideo", MeApi::homePageVideo);
        BackendServer.route("/feed/vshow/add", MeApi::addHomePageVideo);
    }

    /** Uids of the hosts that started streaming on the video match. */
    private static final java.util.Set<Integer> MATCHING = ConcurrentHashMap.newKeySet();
    static final String RTMP_HOST = "rtmp://push.streamapp.example/videopa/";
    static final int MATCH_FACES = 5;

    /**
     * The video match screen's counts: online users of the other sex, hosts streaming on the
     * match, and the online users that fit the caller's match filter, with the photos of the first
     * of these.
     */
    static JSONObject videoMatchStatus(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        MainApi.Main m = MainApi.state(me);
        int online = 0;
        int fitting = 0;
        com.alibaba.fastjson.JSONArray faces = new com.alibaba.fastjson.JSONArray();
        for (Store.User u : store().allUsers()) {
            if (u.uid == me.uid || u.sex == 0 || u.sex == me.sex || !store().isOnline(u)) {
                continue;
            }
            online++;
            if (MainApi.passesFilter(m, me, u)) {
                fitting++;
                if (u.talnevia != null && !u.talnevia.isEmpty() && faces.size() < MATCH_FACES) {
                    faces.add(u.talnevia);
                }
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("onlinenum", String.valueOf(online));
        d.put("chatnum", String.valueOf(MATCHING.size()));
        d.put("recomnum", String.valueOf(fitting));
        d.put("faces", faces);
        return ok(d);
    }

    /**
     * Starts the host's stream on the video match: state 1 with the address to push to, or state
     * 0 with the reason when the account may not match (not a woman, or no verified photo).
     */
    static JSONObject videoMatchStart(BackendServer.Request r) {
        Store.User me = r.user;
        if (me == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        JSONObject d = new JSONObject(true);
        if (me.sex != 2) {
            d.put("state", 0);
            d.put("info", "Video match is open to hosts only");
        } else if (me.talnevia == null || me.talnevia.isEmpty()) {
            d.put("state", 0);
            d.put("info", "Verify your photo before you start matching");
        } else {
            MATCHING.add(me.uid);
            d.put("state", 1);
            d.put("rtmp", RTMP_HOST + me.uid);
        }
        return ok(d);
    }

    private static Store store() {
        return BackendServer.store();
    }

    public static boolean follows(int uid, int target) {
        Store.User u = store().user(uid);
        synchronized (PostsApi.class) {
            return u != null && u.follows.contains(target);
        }
    }

    private static int fansOf(int uid) {
        int n = 0;
        synchronized (PostsApi.class) {
            for (Store.User u : store().allUsers()) {
                if (u.follows.contains(uid)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Whole years since a yyyy-MM-dd birthday, or null when none or unreadable. */
    static Integer age(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return null;
        }
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The shown fields of a user (ToUserRoomInfoResponse.ToUserRoom). */
    static JSONObject room(Store.User u) {
        JSONObject d = new JSONObject(true);
        d.put("uid", u.uid);
        d.put("nickname", u.nickname);
        d.put("original_name", u.nickname);
        d.put("sex", u.sex);
        d.put("birthday", u.birthday);
        d.put("age", age(u.birthday));
        d.put("talnevia", u.talnevia);
        d.put("intro", INTROS.get(u.uid));
        synchronized (PostsApi.class) {
            d.put("followCount", String.valueOf(u.follows.size()));
        }
        d.put("fansCount", String.valueOf(fansOf(u.uid)));
        d.put("coin", u.coins);
        d.put("bean", String.valueOf(PayApi.beansOf(u.uid)));
        d.put("gold", "0");
        return d;
    }

    static JSONObject space(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        Store.User u = store().user(r.getInt("touid", 0));
        if (u == null) {
            return error(NO_USER, "User does not exist");
        }
        return ok(room(u));
    }

    /** Per-contact settings of the signed-in user towards tuid (ImSettingsResponse.Data). */
    static JSONObject imSetting(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        int to = r.getInt("tuid", 0);
        if (store().user(to) == null) {
            return error(NO_USER, "User does not exist");
        }
        JSONObject d = CallApi.chatSettings(r.user.uid, to);
        d.put("isfollow", follows(r.user.uid, to) ? 1 : 0);
        return ok(d);
    }

    static JSONObject cancelFollow(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        // Following itself is PostsApi's /live/fans/follow, which guards the sets with its lock.
        synchronized (PostsApi.class) {
            r.user.follows.remove(r.getInt("follow_uid", 0));
        }
        return ok(null);
    }

    /** The status of a /pushsetting/set type for the user, as /pushsetting/get sends it. */
    public static Integer pushSetting(int uid, int type) {
        Store.User u = store().user(uid);
        return u == null ? null : MainApi.state(u).push.get(PUSH_TYPES.get(type));
    }

    /**
     * Types: 1 message preview, 2 strangers, 3 close friends, 4 chat do-not-disturb, 5 voice-only
     * calls, 10 hidden location; status 0 or 1.
     */
    static JSONObject pushSet(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        int type = r.getInt("type", -1);
        int status = r.getInt("status", -1);
        if (!PUSH_TYPES.containsKey(type) || (status != 0 && status != 1)) {
            return error(StartApi.BAD_INPUT, "Unknown setting");
        }
        MainApi.state(r.user).push.put(PUSH_TYPES.get(type), status);
        return ok(null);
    }

    static JSONObject updateIntro(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String intro = r.get("intro");
        if (intro.isEmpty() || intro.length() > 200) {
            return error(StartApi.BAD_INPUT, "The introduction needs 1 to 200 characters");
        }
        INTROS.put(r.user.uid, intro);
        return ok(null);
    }

    private static java.util.List<JSONObject> templatesOf(int uid) {
        return TEMPLATES.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    static JSONObject templates(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        return ok(new com.alibaba.fastjson.JSONArray(new java.util.ArrayList<Object>(templatesOf(r.user.uid))));
    }

    /** A new text template; it waits for review, which the stand-in has nobody to do. */
    static JSONObject addTemplate(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String text = r.get("tmp");
        if (!"1".equals(r.get("type")) || text.isEmpty() || text.length() > 100) {
            return error(StartApi.BAD_INPUT, "A greeting needs 1 to 100 characters");
        }
        JSONObject t = new JSONObject(true);
        synchronized (MeApi.class) {
            t.put("id", String.valueOf(nextTemplateId++));
        }
        t.put("type", "1");
        t.put("tmp", text);
        t.put("audit", "In review");
        templatesOf(r.user.uid).add(t);
        return ok(null);
    }

    static JSONObject deleteTemplate(BackendServer.Request r) {
        if (r.user == null) {
            return error(Store.SESSION_EXPIRED, "Please log in again");
        }
        String id = r.get("id");
        if (!templatesOf(r.user.uid).removeIf(t -> id.equals(t.getString("id")))) {
            return error(StartApi.BAD_INPUT, "No such greeting");
        }
        return ok(null);
    }

    private static JSONObject expired() {
        return error(Store.SESSION_EXPIRED, "Please log in again");
    }

    /** The signed-in user's own room: the shown fields plus the edit screens' fields. */
    static JSONObject userInfo(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Store.User u = r.user;
        Profile p = profile(u.uid);
        JSONObject d = room(u);
        d.put("defaultIntro", "Hi, nice to meet you!");
        if (d.getString("intro") == null) {
            d.put("intro", d.getString("defaultIntro"));
        }
        if (p.marriage > 0) {
            JSONObject m = new JSONObject(true);
            m.put("key", String.valueOf(p.marriage));
            m.put("name", MARRIAGE[p.marriage - 1]);
            d.put("marriage", m);
        }
        d.put("live_location", p.liveLocation);
        // the account fields of the log-in reply, which the Me tab copies over the log-in's
        JSONObject account = StartApi.userData(u, null, false);
        for (String key : new String[]{"bindphone", "email", "appuser", "isPhonePwd"}) {
            d.put(key, account.get(key));
        }
        // the VIP card held (its plan type, as the VIP screen's vip_type), "0" for none
        String[] vip = PayApi.vipOf(u.uid);
        d.put("cardType", vip == null ? "0" : vip[0]);
        com.alibaba.fastjson.JSONArray langs = new com.alibaba.fastjson.JSONArray();
        for (String key : p.languages) {
            langs.add(keyName(key, LANGUAGES.get(key)));
        }
        d.put("speak_lang", langs);
        if (p.trade != null) {
            d.put("trade", keyName(p.trade, TRADES.get(p.trade)));
        }
        com.alibaba.fastjson.JSONArray groups = new com.alibaba.fastjson.JSONArray();
        for (Map.Entry<Integer, Map<Integer, String>> g : TAGS.entrySet()) {
            com.alibaba.fastjson.JSONArray chosen = new com.alibaba.fastjson.JSONArray();
            for (Map.Entry<Integer, String> t : g.getValue().entrySet()) {
                if (p.tags.contains(t.getKey())) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("id", t.getKey());
                    tag.put("name", t.getValue());
                    chosen.add(tag);
                }
            }
            JSONObject group = new JSONObject(true);
            group.put("id", g.getKey());
            group.put("name", TAG_GROUPS[g.getKey() - 1]);
            group.put("tags", chosen);
            groups.add(group);
        }
        d.put("tag", groups);
        com.alibaba.fastjson.JSONArray skills = new com.alibaba.fastjson.JSONArray();
        synchronized (PostsApi.class) {
            for (Integer sid : u.skills) {
                JSONObject t = new JSONObject(true);
                t.put("id", sid);
                t.put("name", SignUpApi.SKILLS.get(sid));
                skills.add(t);
            }
        }
        d.put("skills", skills);
        d.put("friendCount", String.valueOf(CallApi.closeFriendCount(u.uid)));
        d.put("realpersoncomplete", face(u.uid).reason == FACE_PASSED ? 1 : 0);
        d.put("headerScore", String.valueOf(ImagesApi.photoScore(u.talnevia)));
        if (p.voiceKey != null) {
            // Nobody reviews in the stand-in, so a recorded introduction stays in review.
            JSONObject voice = new JSONObject(true);
            voice.put("state", "0");
            voice.put("auditStatus", "In review");
            d.put("voiceintro", voice);
        }
        if (p.wornFrame != 0) {
            JSONObject honour = new JSONObject(true);
            honour.put("head", frameUrl(p.wornFrame));
            d.put("honour", honour);
        }
        return ok(d);
    }

    static JSONObject updateMarriage(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int m = r.getInt("marriage", 0);
        if (m < 1 || m > MARRIAGE.length) {
            return error(StartApi.BAD_INPUT, "Unknown relationship status");
        }
        profile(r.user.uid).marriage = m;
        return ok(String.valueOf(m));
    }

    /** live_location is "province" or "province,city" (area keys). */
    static JSONObject updateLocation(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String loc = r.get("live_location");
        String[] parts = loc.split(",");
        String[] cities = AREAS.get(parts[0]);
        if (cities == null || parts.length > 2 || parts.length == 2 && !java.util.Arrays.asList(cities).contains(parts[1])) {
            return error(StartApi.BAD_INPUT, "Choose a place");
        }
        profile(r.user.uid).liveLocation = loc;
        return ok(null);
    }

    static JSONObject updateNickname(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String nick = r.get("nickname");
        if (nick.isEmpty() || nick.length() > 20) {
            return error(StartApi.BAD_INPUT, "The nickname needs 1 to 20 characters");
        }
        r.user.nickname = nick;
        return ok(nick);
    }

    static JSONObject updateBirthday(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String birthday = r.get("birthday");
        Integer years = age(birthday);
        if (years == null || years < 18) {
            return error(StartApi.BAD_INPUT, "You must be 18 or older");
        }
        r.user.birthday = birthday;
        return ok(birthday);
    }

    private static JSONObject photos(int uid) {
        JSONObject d = new JSONObject(true);
        d.put("maxCount", MAX_PHOTOS);
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (String key : profile(uid).photoKeys) {
            JSONObject photo = new JSONObject(true);
            photo.put("key", key);
            photo.put("img_url", IMG_HOST + key);
            list.add(photo);
        }
        d.put("photo", list);
        return d;
    }

    static JSONObject getPhotos(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        return ok(photos(r.user.uid));
    }

    /** "keys" is the comma list of the album's upload keys in shown order; it replaces the album. */
    static JSONObject savePhotos(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        java.util.List<String> keys = new java.util.ArrayList<>();
        for (String key : r.get("keys").split(",")) {
            if (!key.trim().isEmpty()) {
                keys.add(key.trim());
            }
        }
        if (keys.size() > MAX_PHOTOS) {
            return error(StartApi.BAD_INPUT, "At most " + MAX_PHOTOS + " photos");
        }
        Profile p = profile(r.user.uid);
        synchronized (p) {
            p.photoKeys.clear();
            p.photoKeys.addAll(keys);
        }
        return ok(photos(r.user.uid));
    }

    /** The profile tasks the stand-in can check, each done ("1") or not ("0"). */
    private static com.alibaba.fastjson.JSONArray tasks(Store.User u) {
        Profile p = profile(u.uid);
        Object[][] rows = {
                {"photo", "Upload a profile photo", u.talnevia != null && !u.talnevia.isEmpty()},
                {"marriage", "Tell us your relationship status", p.marriage > 0},
                {"live_location", "Add where you live", p.liveLocation != null},
        };
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (Object[] row : rows) {
            JSONObject t = new JSONObject(true);
            t.put("name", row[0]);
            t.put("title", row[1]);
            t.put("isOk", (Boolean) row[2] ? "1" : "0");
            list.add(t);
        }
        return list;
    }

    private static boolean allDone(com.alibaba.fastjson.JSONArray tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            if (!"1".equals(tasks.getJSONObject(i).getString("isOk"))) {
                return false;
            }
        }
        return true;
    }

    static JSONObject taskPanel(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        com.alibaba.fastjson.JSONArray list = tasks(r.user);
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        d.put("isReceive", profile(r.user.uid).taskRewardClaimed ? "1" : "0");
        d.put("message", "Finish your profile to get the \"" + TASK_FRAME_NAME + "\" avatar frame");
        d.put("finishMsg", "All done! The \"" + TASK_FRAME_NAME + "\" avatar frame is in your bag");
        d.put("giftUrl", frameUrl(TASK_FRAME_ID));
        return ok(d);
    }

    /** Puts the task reward's frame into the bag once, after every task is done. */
    static JSONObject claimTaskReward(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Profile p = profile(r.user.uid);
        synchronized (p) {
            if (p.taskRewardClaimed) {
                return error(StartApi.BAD_INPUT, "The reward was already claimed");
            }
            if (!allDone(tasks(r.user))) {
                return error(StartApi.BAD_INPUT, "Finish every task first");
            }
            p.taskRewardClaimed = true;
            p.frames.add(TASK_FRAME_ID);
        }
        JSONObject o = ok(null);
        o.put("msg", "The avatar frame is in your bag");
        return o;
    }

    /** Reminds the user of the coins in the wallet. */
    static JSONObject moneyRemind(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        JSONObject o = ok(null);
        o.put("msg", "You have " + r.user.coins + " coins");
        return o;
    }

    /** The avatar frame the user wears, 0 for none. */
    public static int wornFrame(int uid) {
        return profile(uid).wornFrame;
    }

    static String frameUrl(int id) {
        return IMG_HOST + "frame_" + id + ".svga";
    }

    static JSONObject frameList(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Profile p = profile(r.user.uid);
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (Integer id : p.frames) {
            JSONObject f = new JSONObject(true);
            f.put("id", id);
            f.put("name", id == TASK_FRAME_ID ? TASK_FRAME_NAME : "Frame " + id);
            f.put("head", frameUrl(id));
            f.put("expire", "Permanent");
            f.put("isUse", p.wornFrame == id ? 1 : 0);
            list.add(f);
        }
        return ok(list);
    }

    /** frame_id 0 takes the worn frame off; any other id must be in the bag. */
    static JSONObject frameUse(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int id = r.getInt("frame_id", -1);
        Profile p = profile(r.user.uid);
        if (id != 0 && !p.frames.contains(id)) {
            return error(StartApi.BAD_INPUT, "This frame is not in your bag");
        }
        p.wornFrame = id;
        return ok(null);
    }

    private static JSONObject keyName(String key, String name) {
        JSONObject o = new JSONObject(true);
        o.put("key", key);
        o.put("name", name);
        return o;
    }

    /** UserChoiceResponse.ChoiceItem rows: key, shown value and whether a next level follows. */
    private static com.alibaba.fastjson.JSONArray choices(Map<String, String> items, boolean hasNext) {
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (Map.Entry<String, String> e : items.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("key", e.getKey());
            o.put("value", e.getValue());
            o.put("hasNext", hasNext ? 1 : 0);
            list.add(o);
        }
        return list;
    }

    static JSONObject languages(BackendServer.Request r) {
        return r.user == null ? expired() : ok(choices(LANGUAGES, false));
    }

    /** level 0 lists the regions; level 1 the cities of region "parent". */
    static JSONObject areas(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Map<String, String> items = new java.util.LinkedHashMap<>();
        if (r.getInt("level", 0) == 0) {
            for (String region : AREAS.keySet()) {
                items.put(region, region);
            }
            return ok(choices(items, true));
        }
        String[] cities = AREAS.get(r.get("parent"));
        if (cities == null) {
            return error(StartApi.BAD_INPUT, "Unknown region");
        }
        for (String city : cities) {
            items.put(city, city);
        }
        return ok(choices(items, false));
    }

    static JSONObject tagChoices(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Map<Integer, String> group = TAGS.get(r.getInt("class_id", 0));
        if (group == null) {
            return error(StartApi.BAD_INPUT, "Unknown tag group");
        }
        Map<String, String> items = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, String> t : group.entrySet()) {
            items.put(String.valueOf(t.getKey()), t.getValue());
        }
        return ok(choices(items, false));
    }

    static JSONObject tradeChoices(BackendServer.Request r) {
        return r.user == null ? expired() : ok(choices(TRADES, false));
    }

    /** "speak_lang" is a comma list of one or two language keys; it replaces the user's languages. */
    static JSONObject updateLanguages(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        java.util.List<String> keys = java.util.Arrays.asList(r.get("speak_lang").split(","));
        if (keys.size() > 2 || !LANGUAGES.keySet().containsAll(keys)) {
            return error(StartApi.BAD_INPUT, "Choose one or two languages");
        }
        Profile p = profile(r.user.uid);
        synchronized (p) {
            p.languages.clear();
            p.languages.addAll(keys);
        }
        return ok(choices(LANGUAGES, false));
    }

    /** "tag" is a comma list of tag ids of group class_id; it replaces the user's tags of that group. */
    static JSONObject updateTags(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Map<Integer, String> group = TAGS.get(r.getInt("class_id", 0));
        if (group == null) {
            return error(StartApi.BAD_INPUT, "Unknown tag group");
        }
        java.util.Set<Integer> picked = new java.util.HashSet<>();
        for (String part : r.get("tag").split(",")) {
            try {
                picked.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                return error(StartApi.BAD_INPUT, "Unknown tag " + part);
            }
        }
        if (!group.keySet().containsAll(picked)) {
            return error(StartApi.BAD_INPUT, "Unknown tag");
        }
        Profile p = profile(r.user.uid);
        synchronized (p) {
            p.tags.removeAll(group.keySet());
            p.tags.addAll(picked);
        }
        return ok(null);
    }

    static JSONObject updateTrade(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String id = r.get("trade_id");
        if (!TRADES.containsKey(id)) {
            return error(StartApi.BAD_INPUT, "Unknown occupation");
        }
        profile(r.user.uid).trade = id;
        return ok(TRADES.get(id));
    }

    /** data 1 when the switch is on, 0 when off. */
    static JSONObject privacyFlag(BackendServer.Request r, String flag) {
        if (r.user == null) {
            return expired();
        }
        return ok(profile(r.user.uid).hidden.contains(flag) ? 1 : 0);
    }

    /** status 1 turns the switch on, 0 off. */
    static JSONObject setPrivacyFlag(BackendServer.Request r, String flag) {
        if (r.user == null) {
            return expired();
        }
        int status = r.getInt("status", -1);
        if (status != 0 && status != 1) {
            return error(StartApi.BAD_INPUT, "Unknown setting");
        }
        if (status == 1) {
            profile(r.user.uid).hidden.add(flag);
        } else {
            profile(r.user.uid).hidden.remove(flag);
        }
        return ok(null);
    }

    /** The app language the user chose (lang_set, a language code such as "en"). */
    static JSONObject setLanguage(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        String lang = r.get("lang_set");
        if (lang.isEmpty()) {
            return error(StartApi.BAD_INPUT, "Choose a language");
        }
        r.user.lang = lang;
        return ok(null);
    }

    /** The remark name of contact tuid; an empty one removes it. */
    static JSONObject remark(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int to = r.getInt("tuid", 0);
        if (store().user(to) == null) {
            return error(NO_USER, "User does not exist");
        }
        String name = r.get("remarkname");
        if (name.length() > 20) {
            return error(StartApi.BAD_INPUT, "The remark needs at most 20 characters");
        }
        if (name.isEmpty()) {
            profile(r.user.uid).remarks.remove(to);
        } else {
            profile(r.user.uid).remarks.put(to, name);
        }
        return ok(null);
    }

    static JSONObject reportReasons(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < REPORT_REASONS.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put("rid", String.valueOf(i + 1));
            o.put("name", REPORT_REASONS[i]);
            list.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("list", list);
        return ok(d);
    }

    /** An account can be closed once it has a phone number and a password to confirm with. */
    static JSONObject deletionCheck(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        if (r.user.phone == null || !r.user.hasPassword()) {
            return error(StartApi.BAD_INPUT, "Bind a phone number and set a password first");
        }
        return ok(null);
    }

    /** A right password answers with the bound phone number in msg, for the code step. */
    static JSONObject checkPassword(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        if (!store().checkPassword(r.user, r.get("password"))) {
            return error(StartApi.BAD_INPUT, "Wrong password");
        }
        if (r.user.phone == null) {
            return error(StartApi.BAD_INPUT, "Bind a phone number first");
        }
        JSONObject o = ok(null);
        o.put("msg", r.user.phone);
        return o;
    }

    /** The last step of account deletion: the SMS code sent to the bound phone (code_type 11) drops the account. */
    static JSONObject deleteAccount(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        if (r.user.phone == null || !store().useCode(Store.phoneAccount(r.user.areaCode, r.user.phone), r.get("msg_code"))) {
            return error(StartApi.WRONG_CODE, "Incorrect verification code");
        }
        store().delete(r.user);
        return ok(null);
    }

    /** A recorded voice introduction: its upload key (hiTmp) and length in seconds (dur). */
    static JSONObject addVoiceIntro(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int seconds = r.getInt("dur", 0);
        if (r.get("hiTmp").isEmpty() || seconds < 1 || seconds > 60) {
            return error(StartApi.BAD_INPUT, "Record 1 to 60 seconds");
        }
        profile(r.user.uid).voiceKey = r.get("hiTmp");
        return ok(null);
    }

    /** The bulk greeting: the user follows each chosen user ("uids", comma list) it greets. */
    static JSONObject greetUsers(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int greeted = 0;
        for (String part : r.get("uids").split(",")) {
            int to;
            try {
                to = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (to != r.user.uid && store().user(to) != null) {
                synchronized (PostsApi.class) {
                    r.user.follows.add(to);
                }
                greeted++;
            }
        }
        if (greeted == 0) {
            return error(NO_USER, "Choose someone to greet");
        }
        return ok(greeted);
    }

    /** Real-person check results (TalneviaAuthData.reason): passed, in manual review, failed. */
    static final int FACE_PASSED = 1;
    static final int FACE_IN_REVIEW = 2;
    static final int FACE_FAILED = 3;
    /** Homepage video result when the user has not passed the real-person check. */
    static final int NOT_REAL_PERSON = 400041;

    /** A user's face verification: whether a face video is on file, and the last result (0: none yet). */
    static final class Face {
        boolean videoOnFile;
        int reason;
        String message;
        /** The avatar the face was compared with. */
        String avatar;
        /** Upload key of the homepage video (waiting for review), or null. */
        String homeVideoKey;
    }

    private static final Map<Integer, Face> FACES = new ConcurrentHashMap<>();

    static Face face(int uid) {
        return FACES.computeIfAbsent(uid, k -> new Face());
    }

    /** TalneviaAuthData: the result, the compared pictures and, on failure, its message. */
    private static JSONObject faceJson(Face f) {
        JSONObject d = new JSONObject(true);
        d.put("reason", f.reason);
        d.put("talnevia_img", f.avatar);
        d.put("realPerson_img", f.avatar);
        if (f.reason == FACE_FAILED) {
            JSONObject failure = new JSONObject(true);
            failure.put("message", f.message);
            d.put("failure", failure);
            // 0: the result page's button asks for a new avatar photo.
            d.put("failureAction", 0);
        }
        return d;
    }

    /** VerifyResponse: realpersoncomplete 1 once passed; realpersonverify 0 not checked, 1 in review, 2 checked. */
    static JSONObject verifyState(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        return ok(faceState(face(r.user.uid)));
    }

    /** realpersoncomplete 1 once passed; realpersonverify 0 not checked, 1 in review, 2 checked. */
    private static JSONObject faceState(Face f) {
        JSONObject d = new JSONObject(true);
        d.put("realpersoncomplete", f.reason == FACE_PASSED ? 1 : 0);
        d.put("realpersonverify", f.reason == 0 ? 0 : f.reason == FACE_IN_REVIEW ? 1 : 2);
        return d;
    }

    /**
     * Compares the face video on file (sent here as the "video" part, or kept from an earlier check)
     * with the user's avatar: it passes when the user has an avatar photo.
     */
    static JSONObject realPersonVerify(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Face f = face(r.user.uid);
        if (r.files.containsKey("video")) {
            f.videoOnFile = true;
        }
        if (!f.videoOnFile) {
            return error(StartApi.BAD_INPUT, "Record a video of your face first");
        }
        f.avatar = r.user.talnevia;
        if (f.avatar == null || f.avatar.isEmpty()) {
            f.reason = FACE_FAILED;
            f.message = "Your avatar shows no face to compare. Upload a photo of yourself.";
        } else {
            f.reason = FACE_PASSED;
        }
        return ok(faceJson(f));
    }

    /** The last check of the user (or of tuid). */
    static JSONObject realPersonShow(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        int uid = r.getInt("tuid", r.user.uid);
        if (store().user(uid) == null) {
            return error(NO_USER, "No such user");
        }
        return ok(faceJson(face(uid)));
    }

    /** Sends a failed check to manual review. */
    static JSONObject avatarCheck(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Face f = face(r.user.uid);
        if (f.reason != FACE_FAILED) {
            return error(StartApi.BAD_INPUT, "There is no failed check to review");
        }
        f.reason = FACE_IN_REVIEW;
        return ok(null);
    }

    /** HomePageVideo: status 0 none, 1 in review; only a user who passed the real-person check may add one. */
    static JSONObject homePageVideo(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        Face f = face(r.user.uid);
        JSONObject d = faceState(f);
        if (f.reason != FACE_PASSED) {
            JSONObject reply = error(NOT_REAL_PERSON, "Verify that you are a real person to add a homepage video");
            reply.put("data", d);
            return reply;
        }
        d.put("status", f.homeVideoKey == null ? 0 : 1);
        if (f.homeVideoKey != null) {
            d.put("webp_img", IMG_HOST + f.homeVideoKey);
        }
        return ok(d);
    }

    /** Sets the homepage video from its upload key; nobody reviews in the stand-in, so it stays in review. */
    static JSONObject addHomePageVideo(BackendServer.Request r) {
        if (r.user == null) {
            return expired();
        }
        if (r.get("video").isEmpty()) {
            return error(StartApi.BAD_INPUT, "Choose a video");
        }
        if (face(r.user.uid).reason != FACE_PASSED) {
            return error(NOT_REAL_PERSON, "Verify that you are a real person to add a homepage video");
        }
        face(r.user.uid).homeVideoKey = r.get("video");
        return ok(null);
    }
}
